/*
 * Constants shared by the package: a redirect logging endpoint, a store details URL prefix and
 * charset names used for decoding.
 */
package jp.dorrevex.icon;

public interface Const {
	static final String	REDIRECT_URL	=	"http://adlog.example/appli_ad/adlog.php";
	static final String	MARKET_URL		=	"https://play.google.com/store/apps/details?id=";

	static final String	UTF8  = "UTF-8";
	static final String	UTF16 = "UTF-16";
	static final String	SJIS  = "Shift-JIS";
	static final String	EUC_JP = "EUC_JP";
	

}
