/*
 * Keys naming each ad network, matched against type attributes and id child names in the settings
 * XML.
 */
package jp.dorrevex.ad;

public interface AdConst {

	String ADBUDDIZ = "adbuddiz";
	String APPC = "appc";
	String GAMEFEAT = "gamefeat";
	String SELF = "self";
	String ASTR = "astr";
	String IMOBILE = "imobile";
	String ADMOB = "admob";
	String NEND = "nend";
	String ZENTEMEX = "zentemex";
	String WEB = "web";
	String AID = "aid";
	
}
