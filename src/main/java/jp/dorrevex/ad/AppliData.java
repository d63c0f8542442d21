/*
 * Immutable record of one listed app, read from an XML element: id, package, icon and main come
 * from attributes, while name and the ad icon URL come from a language child.
 */
package jp.dorrevex.ad;

import jp.dorrevex.Util;
import jp.dorrevex.XmlData;

public class AppliData {
	
	private String id;
	private String packageName;
	private String iconUrl;
	private String mainClass;
	private String name;
	private String adIconUrl;
	
	/**
	 * ad_icon is read as the element text of a grandchild, not as an attribute.
	 */
	public AppliData(XmlData appXmlData){
		this(appXmlData.getAttribute("id"),
				appXmlData.getAttribute("package"),
				appXmlData.getAttribute("icon"),	
				appXmlData.getAttribute("main"),	
				appXmlData.getChildFirst(getLanguage()).getAttribute("name"),
				appXmlData.getChildFirst(getLanguage()).getChildFirst("ad_icon").getText()
				);
	}
	
	public AppliData(String id, String packageName, String iconUrl, String mainClass, String name, String adIconUrl){
		this.id = id;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
		this.mainClass = mainClass;
		this.name = name;
		this.adIconUrl = adIconUrl;
	}
	
	public String getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getMainClass() {
		return mainClass;
	}

	public String getName() {
		return name;
	}

	public String getAdIconUrl() {
		return adIconUrl;
	}

	/**
	 * Chooses the child element name: jp when Util.isJapan() is true, otherwise en.
	 */
	private static String getLanguage() {
		return Util.isJapan() ? "jp" : "en";
	}	

}
