/*
 * Holds one app entry from the app list XML. The id, package, icon URL, main class and minimum SDK
 * come from attributes of the entry. The display name and ad icon URL come from its first child
 * named "jp" or "en", chosen by the device locale. The SDK is stored as an int, and 7 is used when
 * the text is not a number.
 */
package jp.dorrevex.icon;

public class AppliData {

	private String		id;
	private String		packageName;
	private String		iconUrl;
	private String		mainClass;
	private int			sdk;
	private String		name;
	private String		adIconUrl;

	public AppliData( XmlData appXmlData ) {
		// getLanguage must be static because arguments of an explicit this(...) call cannot use
		// instance methods.
		this(	appXmlData.getAttribute("id"),
				appXmlData.getAttribute("package"),
				appXmlData.getAttribute("icon"),
				appXmlData.getAttribute("main"),
				appXmlData.getAttribute("sdk"),
				appXmlData.getChildFirst(getLanguage()).getAttribute("name"),
				appXmlData.getChildFirst(getLanguage()).getChildFirst("ad_icon").getText() );
	}
	public AppliData( String id, String packageName, String iconUrl, String mainClass, String sdk, String name, String adIconUrl ) {
		this.id				= id;
		this.packageName	= packageName;
		this.iconUrl		= iconUrl;
		this.mainClass		= mainClass;
		try {
			// Integer.parseInt throws NumberFormatException for text such as "abc", and also for
			// null, so either case falls through to 7.
			this.sdk 			= Integer.parseInt(sdk);
		} catch ( NumberFormatException e ) {
			this.sdk = 7;
		}
		this.name			= name;
		this.adIconUrl		= adIconUrl;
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

	public int getSdk() {
		return sdk;
	}

	public String getName() {
		return name;
	}

	public String getAdIconUrl() {
		return adIconUrl;
	}
	
	private static String getLanguage() {
		// Only the exact Japan locale picks "jp"; every other locale reads the "en" child.
		return Util.isJapan() ? "jp" : "en";
	}
}
