/*
 * Gathers helpers for an Android app: static ones for resource lookup, padding, time and number
 * formatting and HTTP downloads, and instance ones tied to the Activity passed to the constructor.
 * The constructor captures that Activity with its default display and vibrator service, and the
 * instance methods for versions, screen size, app launch, vibration, other apps' preferences, the
 * apps WebView and the review prompt all work through those fields. readHttpString decodes the
 * bytes from readHttp, while readHttpBitmap decodes its stream directly, and getKanjiNumber reads
 * the three kanji tables together digit by digit.
 */
package jp.dorrevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Util {
	
	/**
	 * Indexed by digit value; index 0 is empty so a zero digit writes nothing.
	 */
	private static final String[] KANJI_NUMS = new String[]{"", "一","二","三","四","五","六","七","八","九"};
	/**
	 * Suffix for a digit's place inside its four-digit group: ones, tens, hundreds, thousands.
	 */
	private static final String[] KANJI_KETA = new String[]{"", "十", "百", "千"};
	/**
	 * Suffix for each whole four-digit group above the lowest, picked as i/4 - 1: 10^4, 10^8,
	 * 10^12 and so on.
	 */
	private static final String[] KANJI_KETA2 = new String[]{"万", "億", "兆", "京", "垓"};
	
	/**
	 * Scratch list for getInstallAppliPackages, which fills it, copies it out and clears it within
	 * one call.
	 */
	private static ArrayList<String> stringArray = new ArrayList<String>();

	private Activity activity;
	private Vibrator vib;
	private Display disp;
	
	/**
	 * コンストラクタ
	 * @param context　Activity
	 */
	public Util(Activity context){
		this.activity = context;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();
		
		try{
			// On failure vib stays null, and vib() then does nothing.
			vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}catch(Exception e){}
	}
	
	/**
	 * リソースIDを取得します。
	 * @param name リソース名
	 * @param context　Activity
	 * @return　リソースID
	 */
	public static int getDrawableId(String name, Activity context){
		// getIdentifier returns 0 when no drawable has this name; the two methods below do the
		// same for raw and string resources.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	/**
	 * リソースIDを取得します。
	 * @param name リソース名
	 * @param context　Activity
	 * @return　リソースID
	 */
	public static int getRawId(String name, Activity context){
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}
	
	/**
	 * リソースIDを取得します。
	 * @param name リソース名
	 * @param context　Activity
	 * @return　リソースID
	 */
	public static int getStringId(String name, Activity context){
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	
	/**
	 * 文字列が空か否かを判定します。
	 * @param text　文字列
	 * @return　判定結果
	 */
	public static boolean isEmpty(String text){
		// Only null and zero length count; a string of spaces is not empty.
		return text == null || "".equals(text);
	}
	
	
	/**
	 * 指定した文字列の頭に任意の文字列を埋めます。
	 * @param str　文字列
	 * @param c　埋める文字
	 * @param len　文字列長
	 * @return　文字列長分の文字列
	 */
	public static String fillHead(String str, char c, int len){
		// Pads up to len and never cuts: fillHead("7", '0', 3) gives "007", while a string already
		// len or longer comes back unchanged.
		StringBuffer sb = new StringBuffer(str);
		while(sb.length() < len){
			sb.insert(0, c);
		}
		return sb.toString();
	}
	
	/**
	 * 指定した数値の頭に任意の文字列を埋めます。
	 * @param val　数値
	 * @param c　埋める文字
	 * @param len　文字列長
	 * @return　文字列長分の文字列
	 */
	public static String fillHead(int val, char c, int len){
		return fillHead(String.valueOf(val), c, len);
	}
	
	/**
	 * 指定した文字列の末尾に任意の文字列を埋めます。
	 * @param str　文字列
	 * @param c　埋める文字
	 * @param len　文字列長
	 * @return　文字列長分の文字列
	 */
	public static String fillFoot(String str, char c, int len){
		// Same rule at the end: fillFoot("ab", '*', 4) gives "ab**".
		StringBuffer sb = new StringBuffer(str);
		while(sb.length() < len){
			sb.append(c);
		}
		return sb.toString();
	}
	

	/**
	 * 指定した数値の末尾に任意の文字列を埋めます。
	 * @param val　数値
	 * @param c　埋める文字
	 * @param len　文字列長
	 * @return　文字列長分の文字列
	 */
	public static String fillFoot(int val, char c, int len){
		return fillFoot(String.valueOf(val), c, len);
	}
	

	/**
	 * ミリ秒の数値から'時'を文字列で取得します。
	 * @param time　ミリ秒の時間
	 * @return '時'を表す文字列
	 */
	public static String getHourStr(int time){
		// Hours are not wrapped at 24: 90,000,000 ms gives "25", and 3,723,456 ms gives "01" after
		// the two-digit padding.
		String hour = String.valueOf(time / (1000 * 60 * 60));
		while(hour.length() < 2){
			hour = "0" + hour;
		}
		return hour;
	}

	/**
	 * ミリ秒の数値から'分'を文字列で取得します。
	 * @param time　ミリ秒の時間
	 * @return '分'を表す文字列
	 */
	public static String getMinuteStr(int time){
		// 3,723,456 ms is 62 whole minutes, and 62 % 60 = 2 gives "02".
		String minute = String.valueOf(time / (1000 * 60) % 60);
		while(minute.length() < 2){
			minute = "0" + minute;
		}
		return minute;
	}
	
	/**
	 * ミリ秒の数値から'秒'の文字列を取得します。
	 * @param time　ミリ秒の時間
	 * @return '秒'を表す文字列
	 */
	public static String getSecondStr(int time){
		// 3,723,456 ms is 3723 whole seconds, and 3723 % 60 = 3 gives "03".
		String sec = String.valueOf(time / 1000 % 60);
		while(sec.length() < 2){
			sec = "0" + sec;
		}
		return sec;
	}
	
	/**
	 * ミリ秒の数値から'ミリ秒'の文字列を取得します。
	 * @param time　ミリ秒の時間
	 * @return 'ミリ秒'を表す文字列
	 */
	public static String getMilliSecondStr(int time){
		// Padded to three digits: 5 ms gives "005".
		String ms = String.valueOf(time % 1000);
		while(ms.length() < 3){
			ms = "0" + ms;
		}
		return ms;
	}
	
	/**
	 * ミリ秒の数値から、'時:分'の文字列を取得します。
	 * @param time　ミリ秒
	 * @return　'時:分'の文字列
	 */
	public static String getTimeStr(int time){
		// Seconds and milliseconds are dropped: 3,723,456 ms gives "01:02".
		String hour = getHourStr(time);
		String minute = getMinuteStr(time);
		
		return hour + ":" + minute;
	}
	
	/**
	 * Density-independentピクセル値を物理ピクセル値に変換します。
	 * @param val　Density-independentピクセル値
	 * @param context　Activity
	 * @return　物理ピクセル値
	 */
	public static int getDip(int val, Context context){
		// The cast truncates: 3 at density 1.5 is 4.5 and becomes 4.
		return (int)(val * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * 整数値を漢字表記の文字列に変換します。
	 * @param num　整数値
	 * @return 漢字表記の文字列
	 */
	public static String getKanjiNumber(int num){
		// Walks the decimal digits from the ones place up, inserting each piece at the front. For
		// 12305: 五, then the 0 adds nothing, then 三百, then 二千, and at i = 4 the group digits "1"
		// are non-zero so 万 goes in, then 一, giving 一万二千三百五. num must be non-negative, since '-'
		// would index the digit table at -3.
		String numStr = String.valueOf(num);
		
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0;i < numStr.length();i ++){
			// i is the power of ten of the digit c.
			char c = numStr.charAt(numStr.length()-1 - i);
			if(i == 0){
				// 一の位は無条件で付与
				sb.insert(0, KANJI_NUMS[c - '0']);
				
			}else{
				int ketaNum = i%4;
				String keta = KANJI_KETA[ketaNum];
				String keta2 = "";
				// 万, 億... go in when any digit of their four-digit group is non-zero.
				if(ketaNum == 0 && Integer.parseInt(numStr.substring(Math.max(0, numStr.length()-i-4), numStr.length()-i)) != 0){
					// For 100000000 the group at i = 4 is "0000", so no 万; at i = 8 it is "1", so
					// 億 goes in, giving 一億.
					keta2 = KANJI_KETA2[i/4 - 1];
				}
				
				sb.insert(0, keta2);
				// A zero digit drops its place suffix, so 105 gives 百五 with nothing for the tens.
				if(c != '0'){
					sb.insert(0, keta);
				}
								
				// ＊＊＊＊一　の場合はつけない！
				if(c != '1' || ketaNum == 0){
					sb.insert(0, KANJI_NUMS[c - '0']);
				}
			}
		}

		// Only 0 leaves the buffer empty, since its one digit maps to the empty entry.
		return sb.length() == 0 ? "〇" : sb.toString();
	}
	
	/**
	 * 整数値を英語の序数表記で表現します。
	 * @param num　整数値
	 * @return 序数表記の文字列
	 */
	public static String getEngNumber(int num){
		// A tens digit of 1 forces "th": 12 and 112 give "12th" and "112th", while 21 gives "21st"
		// and 102 gives "102nd".
		return num %100 / 10 == 1 ? num + "th" :
			   num %10 == 1 ? num + "st" :
			   num %10 == 2 ? num + "nd" :
			   num %10 == 3 ? num + "rd" :
			   num + "th";
	}
	
	/**
	 * アプリのバージョンコードを取得します。
	 * @return バージョンコード
	 */	
	public int getAppVersionCode(){
		return getAppVersionCode(activity.getPackageName());
	}

	/**
	 * アプリのバージョンコードを取得します。
	 * @param applicationName　アプリケーション名
	 * @return バージョンコード
	 */	
	public int getAppVersionCode(String applicationName){
		// Stays -1 when no package has this name.
		int ret = -1;
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(applicationName, PackageManager.GET_META_DATA);
			ret = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	/**
	 * アプリのバージョン名を取得します。
	 * @return バージョン名
	 */	
	public String getAppVersionName(){
		return getAppVersionName(activity.getPackageName());
	}

	/**
	 * アプリのバージョン名を取得します。
	 * @param applicationName　アプリケーション名
	 * @return バージョン名
	 */	
	public String getAppVersionName(String applicationName){
		// Stays null when no package has this name.
		String ret = null;
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(applicationName, PackageManager.GET_META_DATA);
			ret = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}
	
	/**
	 * Android OSのバージョンを取得
	 * @return Android OSのバージョン
	 */
	public static int getOsVersion(){
		return Build.VERSION.SDK_INT;
	}

	/**
	 * デフォルトのロケールが日本か否かを判定します。
	 * @return 日本ならばtrue
	 */
	public static boolean isJapan(){
		// True only for a default locale equal to ja_JP; a locale of language ja with another or
		// no country gives false.
		return Locale.JAPAN.equals(Locale.getDefault());
	}

	/**
	 * スクリーンの幅を取得します。
	 * @return スクリーンの幅
	 */
	public int getScreenWidth(){
		// Pixel size of the default display captured in the constructor, or 0 when none was
		// obtained.
		return disp == null ? 0 : disp.getWidth();
	}

	/**
	 * スクリーンの高さを取得します。
	 * @return スクリーンの高さ
	 */
	public int getScreenHeight(){
		return disp == null ? 0 : disp.getHeight();
	}	
	
	/**
	 * アプリを起動します。
	 * @param applicationName　アプリケーション名
	 * @param activityName　起動するアクティビティ
	 */
	public void raiseApp(String applicationName, String activityName){
		// A request code of -1 starts the activity without returning a result to onActivityResult.
		raiseApp(applicationName, activityName, -1, null);
	}
	
	/**
	 * アプリを起動します。
	 * @param applicationName　アプリケーション名
	 * @param activityName　起動するアクティビティ
	 * @param reqCode　リクエストコード
	 * @param params　Intentに指定するパラメータ
	 */
	public void raiseApp(String applicationName, String activityName, int reqCode, HashMap<String, Object> params) {
		Intent intent = new Intent(); 
		// Explicit target: the package name plus the activity's full class name.
		intent.setClassName(applicationName, activityName);
		
		if(params != null){
			Iterator<String> keyit = params.keySet().iterator();
			while(keyit.hasNext()){
				String key = keyit.next();
				Object val = params.get(key);
				
				// The type checks are independent, so a value matching several writes the same key
				// several times and the last match wins: a String passes the CharSequence,
				// Serializable and String checks and ends as a String extra, while an Integer ends
				// as a Serializable extra. A null value or an unlisted type adds nothing.
				if(val instanceof Boolean){
					intent.putExtra(key, (Boolean)val);
				}				
				if(val instanceof boolean[]){
					intent.putExtra(key, (boolean[])val);
				}				
				if(val instanceof Bundle){
					intent.putExtra(key, (Bundle)val);
				}				
				if(val instanceof Byte){
					intent.putExtra(key, (Byte)val);
				}				
				if(val instanceof byte[]){
					intent.putExtra(key, (byte[])val);
				}				
				if(val instanceof Character){
					intent.putExtra(key, (Character)val);
				}				
				if(val instanceof char[]){
					intent.putExtra(key, (char[])val);
				}				
				if(val instanceof CharSequence){
					intent.putExtra(key, (CharSequence)val);
				}				
				if(val instanceof Double){
					intent.putExtra(key, (Double)val);
				}				
				if(val instanceof double[]){
					intent.putExtra(key, (double[])val);
				}
				if(val instanceof Float){
					intent.putExtra(key, (Float)val);
				}				
				if(val instanceof float[]){
					intent.putExtra(key, (float[])val);
				}				
				if(val instanceof Integer){
					intent.putExtra(key, (Integer)val);
				}				
				if(val instanceof int[]){
					intent.putExtra(key, (int[])val);
				}				
				if(val instanceof Long){
					intent.putExtra(key, (Long)val);
				}				
				if(val instanceof long[]){
					intent.putExtra(key, (long[])val);
				}				
				if(val instanceof Parcelable){
					intent.putExtra(key, (Parcelable)val);
				}
				if(val instanceof Parcelable[]){
					intent.putExtra(key, (Parcelable[])val);
				}
				if(val instanceof Serializable){
					intent.putExtra(key, (Serializable)val);
				}				
				if(val instanceof Short){
					intent.putExtra(key, (Short)val);
				}				
				if(val instanceof short[]){
					intent.putExtra(key, (short[])val);
				}
				if(val instanceof String){
					intent.putExtra(key, (String)val);
				}				
				if(val instanceof String[]){
					intent.putExtra(key, (String[])val);
				}
			}
		}

		// reqCode comes back unchanged in the calling Activity's onActivityResult when it is 0 or
		// more.
		activity.startActivityForResult(intent, reqCode);
	}

	/**
	 * インストールされているアプリケーションを列挙する
	 * @return アプリ名の配列
	 */
	public String[] getInstallAppliPackages() {

		// Only activities shown in the launcher are listed, so a package with two launcher
		// activities appears twice and one with none is absent.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);

		for (int i = 0; i < list.size(); i++) {
			stringArray.add(list.get(i).activityInfo.packageName);
		}
		
		// Copy out, then clear, so the static list starts each call empty.
		String[] ret = stringArray.toArray(new String[stringArray.size()]);
		stringArray.clear();
		return ret;
	}

	/**
	 * 指定したアプリケーションがインストールされているか否かを判定します。
	 * @param applicationName アプリケーション名
	 * @return インストールされて入ればtrue
	 */
	public boolean isInstalledApplication(String applicationName) {
		// Exact, case-sensitive match on package name; an app with no launcher activity counts as
		// not installed.
		String[] list = getInstallAppliPackages();
		
		for (int i = 0; i < list.length; i++) {
			if(list[i].equals(applicationName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 端末をバイブさせます。
	 * @param ms 時間（ミリ秒）
	 */
	public void vib(int ms){
		// Any error from the vibrator is swallowed.
		try{
			if(vib != null){
				vib.vibrate(ms);
			}
		}catch(Exception e){}
	}

	/**
	 * 外部パッケージのシェアードプリファレンスを取得します。
	 * @param applicationName アプリケーション名
	 * @param preferenceName シェアードプリファレンス名
	 */
	public SharedPreferences getSharedPreferences(String applicationName, String preferenceName) {
		// Stays null, with the stack trace printed, when createPackageContext can't find the
		// package.
		SharedPreferences sharedPreferences = null;
		try {
			Context con = activity.createPackageContext(applicationName, Context.CONTEXT_RESTRICTED);
			sharedPreferences = con.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sharedPreferences;
	}

	/**
	 * 自作アプリの宣伝WebViewを設定します。
	 * @param webViewResource 設定先のWebViewリソースID
	 * @param srcName　指定したソースによって画面を切り替える時に指定(無しの場合はnull可)
	 */	
	public void setSelfApps(int webViewResource, String srcName){
		final WebView webView = (WebView)activity.findViewById(webViewResource);
		// A null srcName becomes the text "null" in the query; lang is "jp" only when isJapan is
		// true.
		final String url = "https://apps.example/appli_ad/apps/apps.php?lang=" + (Util.isJapan() ? "jp" : "en") + "&src=" + srcName;
		
		// The WebView is used on the UI thread only, as it requires.
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				webView.loadUrl(url);
			}
		});
	}
	
	/**
	 * UIスレッド上でレビュー依頼ダイアログを表示します。
	 * @param sp　キーとなるシェアドプリファレンス
	 * @param reviewWroteField　レビューを記述したか否かのフィールド名
	 * @param launchCountField　レビューを記述するダイアログを表示するための起動回数のフィールド名
	 */
	public void showReviewAskDialog(final SharedPreferences sp, final String reviewWroteField, final String launchCountField) {
		// Defaults to asking on every tenth counted call.
		showReviewAskDialog(sp, reviewWroteField, launchCountField, 10);
	}
	
	/**
	 * UIスレッド上でレビュー依頼ダイアログを表示します。
	 * @param sp　キーとなるシェアドプリファレンス
	 * @param reviewWroteField　レビューを記述したか否かのフィールド名
	 * @param launchCountField　レビューを記述するダイアログを表示するための起動回数のフィールド名
	 */
	public void showReviewAskDialog(final SharedPreferences sp, final String reviewWroteField, 
										final String launchCountField, final int interval) {
		
		new UIHandler(){
			@Override
			public void run() {
				// Once reviewWroteField is true, every later call does nothing.
				if(!sp.getBoolean(reviewWroteField, false)){
					final SharedPreferences.Editor edit = sp.edit();
					// With interval 10, calls 1 to 9 store counts 1 to 9; the tenth computes 10,
					// stores nothing and shows the dialog.
					int launchCount = sp.getInt(launchCountField, 0) + 1;
					
					if(launchCount < interval){
						edit.putInt(launchCountField, launchCount);
						edit.commit();
						
					}else{
						// Offline, no dialog shows and the count is not saved, so it stays at
						// interval - 1 and the next call tries again.
						if(Util.this.isNetworkConnected()){
							final String stringReviewId = Const.BT_REVIEW.toString();
							final String stringNeverShowAgainId = Const.BT_NOT_REVIEW.toString();
							final String stringAnotherTimeId = Const.BT_ANOTHER_TIME.toString();
							final String stringMsgId = Const.MSG_REVIEW.toString();
							
							AlertDialog.Builder b = new AlertDialog.Builder(Util.this.activity);
							// Opens the store page for this package; any failure to start it is
							// ignored, and the prompt is turned off either way.
							b.setPositiveButton(stringReviewId, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try{
										Util.this.activity.startActivity(
												new Intent(Intent.ACTION_VIEW)
												.setData(Uri.parse("https://play.google.com/store/apps/details?id="
																	+ Util.this.activity.getPackageName())));
									}catch(Exception e){};
									
									edit.remove(launchCountField);
									edit.putBoolean(reviewWroteField, true);
									edit.commit();
								}
							});
							b.setNeutralButton(stringNeverShowAgainId, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
	
									// Turns the prompt off for good without opening the store.
									edit.remove(launchCountField);
									edit.putBoolean(reviewWroteField, true);
									edit.commit();
								}
							});
							b.setNegativeButton(stringAnotherTimeId, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
	
									// Resets the count so a full interval of calls passes before
									// the next prompt.
									edit.putInt(launchCountField, 0);
									edit.commit();
								}
							});
							b.setIcon(android.R.drawable.ic_dialog_info);
							b.setMessage(stringMsgId);
							b.show();
						}
					}
				}
			}
		}.post();
	}
	
	public boolean isNetworkConnected(){
		return isNetworkConnected(activity);
	}

	public static boolean isNetworkConnected(Context context){

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null here, which counts as not connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
	

	/**
	 * インターネット上のリソースから文字列を取得します。
	 * @param targetUrl　取得対象
	 * @return　結果の文字列 (テキストのエンコードは、SHIFT-JIS扱いとします)
	 */
	public static String readHttpString(String targetUrl)
									throws MalformedURLException, Resources.NotFoundException, IOException{
		// Defaults to Shift-JIS decoding.
		return readHttpString(targetUrl, "Shift-JIS");
	}

	/**
	 * インターネット上のリソースから文字列を取得します。
	 * @param targetUrl　取得対象
	 * @param mojiCode　リソースのエンコードテキスト
	 * @return　結果の文字列
	 */
	public static String readHttpString(String targetUrl, String mojiCode)
									throws MalformedURLException, Resources.NotFoundException, IOException{
		// The whole body is read into memory first; an unknown charset name throws
		// UnsupportedEncodingException, which is an IOException.
		return new String(readHttp(targetUrl), mojiCode);
	}
	

	/**
	 * インターネット上のリソースをビットマップ画像で取得します。
	 * @param targetUrl　取得対象
	 * @return　結果のビットマップ画像
	 */
	public static Bitmap readHttpBitmap(String targetUrl)
									throws MalformedURLException, Resources.NotFoundException, IOException{
		InputStream is = null;
		try{
			URL url = new URL(targetUrl);
			is = url.openStream();
			// decodeStream returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeStream(is);
			
		} catch (MalformedURLException e) {
			throw e;
		} catch (Resources.NotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
			
		}finally{
			// Runs on success and failure alike; a close error is ignored so it can't replace the
			// result or the first exception.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * インターネット上のリソースをバイトデータで取得します。
	 * @param targetUrl　取得対象
	 * @return　結果のバイト配列
	 */
	public static byte[] readHttp(String targetUrl)
									throws MalformedURLException, Resources.NotFoundException, IOException{
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		int bt;
		try{
			URL url = new URL(targetUrl);
			is = url.openStream();
			// Copies one byte at a time until read returns -1 at end of stream.
			while((bt = is.read()) != -1){
				baos.write(bt);
			}
			
			return baos.toByteArray();
			
		} catch (MalformedURLException e) {
			throw e;
		} catch (Resources.NotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
			
		}finally{
			if(baos != null){
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
