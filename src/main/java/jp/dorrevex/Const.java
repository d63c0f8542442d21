/*
 * Shared constants: charset names, URL strings, fit bit flags, layout size shorthands and
 * two-language UI strings. LanguageString holds a Japanese and an English text. It picks between
 * them every time toString runs, so a text follows a locale change without being rebuilt.
 */
package jp.dorrevex;

import java.util.Locale;

import android.view.ViewGroup.LayoutParams;

public interface Const {
	
	public static final String UTF16 = "UTF-16";
	public static final String UTF8 = "UTF-8";
	public static final String EUC_JP = "EUC_JP";
	public static final String SJIS = "Shift-JIS";
	
	public static final String APPS_URL = "http://adserver.example/appli_ad/apps/apps.php";
	public static final String REDIRECT_URL = "http://adserver.example/appli_ad/adlog.php";
	public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";
	
	/**
	 * Each flag is a distinct single bit, so several can be OR-ed into one int and tested with a
	 * bitwise AND.
	 */
	public static final int FIT_LEFT		= 0x00000001;
	public static final int FIT_RIGHT		= 0x00000002;
	public static final int FIT_FILL_HORIZONTAL = 0x00000004;
	public static final int FIT_TOP		= 0x00000008;
	public static final int FIT_BOTTOM		= 0x00000010;
	public static final int FIT_FILL_VERTICAL	= 0x00000020;
	
	/**
	 * Short aliases for the platform's layout size values, used where a view's width or height is
	 * set.
	 */
	public static final int WC = LayoutParams.WRAP_CONTENT;
	public static final int FP = LayoutParams.FILL_PARENT;
	
	/**
	 * Two date patterns chosen by locale; only the English one ends with a time-zone offset (Z).
	 */
	public static final LanguageString DATE_FORMAT = new LanguageString("yyyy年MM月dd日(EE) HH:mm", "EEE, dd MMM yyyy HH:mm Z");
	public static final LanguageString MSG_RANKING_CONNECT = new LanguageString("ランキングデータ取得中", "Now Connecting");
	public static final LanguageString MSG_REVIEW = new LanguageString("このアプリを気に入って頂けましたら、是非5つ星評価をお願いします", "If you enjoy this app, would you please rate 5 stars?");
	public static final LanguageString BT_REVIEW = new LanguageString("評価する", "Rate It Now");
	public static final LanguageString BT_NOT_REVIEW = new LanguageString("評価しない", "No, Thanks");
	public static final LanguageString BT_ANOTHER_TIME = new LanguageString("後で評価", "Remind Me Later");
	
	public static class LanguageString {
		private String jp;
		private String en;
		public LanguageString(String jp, String en) {
			this.jp = jp;
			this.en = en;
		}
		public String toString() {
			// Only exact equality with Locale.JAPAN gives the Japanese text; any other default
			// locale, including Japanese with another country, gets English.
			return Locale.JAPAN.equals(Locale.getDefault()) ? jp : en;
		}
	}
	
}
