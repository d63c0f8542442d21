/*
 * Android helpers bound to one Activity: version lookups, screen size, launching another app's
 * activity with extras, listing launcher apps, reading another package's preferences and checking
 * the network. The static members need no instance. getOsVersion and isJapan are used by the
 * loader and the app data class. The readHttp family loads a URL's whole response into memory as
 * bytes, a string in a given charset, or a bitmap.
 */
package jp.dorrevex.icon;

import android.app.Activity;
import android.content.Context;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.WindowManager;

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

/**
 * Android補助用ユーティリティクラス<br>
 * 
 * raiseApp( packageName, className, requestCode, param ) は
 * requestCode -1 で呼び出し時の返り値を取得しないという扱い<br>
 * 
 *@see Activity
 *@see Bundle
 *@see Intent
 */
public class Util {
	/**
	 * Source of the package manager and package name, and the caller of startActivityForResult.
	 */
	private Activity	activity;
	/**
	 * Taken once in the constructor; the screen size getters read it on each call.
	 */
	private Display		disp;
	/**
	 * Scratch list filled and emptied inside one getInstallAppliPackages call, so it is empty
	 * between calls.
	 */
	private static ArrayList<String> stringArray = new ArrayList<String>();

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public Util( Activity context ) {
		this.activity = context;
		// The default display is captured here; getScreenWidth and getScreenHeight read it later.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.disp = wm.getDefaultDisplay();
	}

	/**
	 * アプリのバージョンを取得する(int)
	 * 
	 * @return appVersion
	 */
	public int getAppVersionCode() {
		// Uses this activity's own package name.
		return getAppVersionCode(activity.getPackageName());
	}

	/**
	 * アプリのバージョンを取得する(int)
	 * 
	 * @return appVersion
	 */
	public int getAppVersionCode( String packageName ) {
		// -1 is returned when the package is not installed.
		int i = -1;
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo( packageName, PackageManager.GET_META_DATA);
			i = pi.versionCode;
		} catch(PackageManager.NameNotFoundException e) {}
		return i;
	}

	/**
	 * アプリのバージョンを取得する(String)
	 * 
	 * @return appVersion
	 */
	public String getAppVersionName() {
		// Uses this activity's own package name.
		return getAppVersionName(activity.getPackageName());
	}
	
	/**
	 * アプリのバージョンを取得する(String)
	 * @return appVersion
	 */
	public String getAppVersionName( String packageName ) {
		// null is returned when the package is not installed.
		String s = null;
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo( packageName, PackageManager.GET_META_DATA);
			s = pi.versionName;
		} catch(PackageManager.NameNotFoundException e) {}
		return s;
	}
	
	/**
	 * Android SDKのバージョン を取得する @see
	 * <a href="http://developer.android.com/reference/android/os/Build.VERSION.html">
	 * Android.os.Build.VERSION
	 * </a>
	 * 
	 * @return android.os.BuildVersion.SDK_INT;
	 */
	static public int getOsVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	static public boolean isJapan() {
		// Only the exact ja_JP locale matches; "ja" with no country or another country returns
		// false.
		return Locale.JAPAN.equals(Locale.getDefault());
	}

	/**
	 * スクリーン幅をピクセル単位で取得する
	 * 
	 * @return screenWidth
	 */
	public int getScreenWidth() {
		// Gives 0 if no display was obtained.
		return this.disp == null ? 0 : this.disp.getWidth();
	}

	/**
	 * スクリーン高さをピクセル単位で取得する
	 * 
	 * @return screenHeight
	 */
	public int getScreenHeight() {
		// Gives 0 if no display was obtained.
		return this.disp == null ? 0 : this.disp.getHeight();
	}
	
	/**
	 * 立ち上げ返りを必要としない立ち上げ
	 * 
	 * @param packageName
	 * @param mainClassName
	 */
	public void raiseApp( String packageName, String mainClassName ) {
		// A negative request code makes startActivityForResult behave like startActivity, so no
		// result is delivered.
		int requestCode = -1;
		raiseApp( packageName, mainClassName, requestCode, null );
	}
	
	public void raiseApp( String packageName, String mainClassName, int requestCode, HashMap<String, Object> param ){
		Intent	intent = new Intent();
		// Targets an explicit component, so the package and class must name an exported activity.
		intent.setClassName( packageName, mainClassName );
		if( param != null ){
			Iterator<String> keys = param.keySet().iterator();
			while( keys.hasNext() ){
				String key = keys.next();
				Object  val = param.get( key );
				// The checks are separate ifs, not else-ifs, so a value can match several of them,
				// and a later put under the same key replaces an earlier one. For example, a
				// String matches CharSequence, Serializable and String, and the String put, being
				// last, decides. A value matching no type, including null, is dropped.
				if ( val instanceof Boolean     ){ intent.putExtra( key, (Boolean) val ); }
				if ( val instanceof boolean[]   ){ intent.putExtra( key, (boolean[]) val ); }
				if ( val instanceof Bundle      ){ intent.putExtra( key, (Bundle) val ); }
				if ( val instanceof Byte        ){ intent.putExtra( key, (Byte) val ); }
				if ( val instanceof byte[]      ){ intent.putExtra( key, (byte[]) val ); }
				if ( val instanceof Character   ){ intent.putExtra( key, (Character) val ); }
				if ( val instanceof char[]      ){ intent.putExtra( key, (char[]) val ); }
				if ( val instanceof CharSequence){ intent.putExtra( key, (CharSequence) val ); } 
				if ( val instanceof Double      ){ intent.putExtra( key, (Double) val ); }
				if ( val instanceof double[]    ){ intent.putExtra( key, (double[]) val ); }
				if ( val instanceof Float       ){ intent.putExtra( key, (Float) val ); }
				if ( val instanceof float[]     ){ intent.putExtra( key, (float[]) val ); }
				if ( val instanceof Integer     ){ intent.putExtra( key, (Integer) val ); }
				if ( val instanceof int[]       ){ intent.putExtra( key, (int[]) val ); }
				if ( val instanceof Long        ){ intent.putExtra( key, (Long) val ); }
				if ( val instanceof long[]      ){ intent.putExtra( key, (long[]) val ); }
				if ( val instanceof Parcelable  ){ intent.putExtra( key, (Parcelable) val ); }
				if ( val instanceof Parcelable[]){ intent.putExtra( key, (Parcelable[]) val ); }
				if ( val instanceof Serializable){ intent.putExtra( key, (Serializable) val ); } 
				if ( val instanceof Short       ){ intent.putExtra( key, (Short) val ); }
				if ( val instanceof short[]     ){ intent.putExtra( key, (short[]) val ); }
				if ( val instanceof String      ){ intent.putExtra( key, (String) val ); }
				if ( val instanceof String[]	){ intent.putExtra( key, (String[]) val ); }
			}
		}
		// requestCode comes back in the activity's onActivityResult only when it is 0 or more.
		activity.startActivityForResult( intent, requestCode );
	}
	
	/**
	 * インストールされているアプリケーションのパッケージ名を配列で取得する
	 * 
	 * @return パッケージ名 配列
	 * 
	 */
	public String[] getInstallAppliPackages() {

		// Only apps with a launcher activity are counted; an app with several launcher activities
		// appears once per activity.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> applications = activity.getPackageManager().queryIntentActivities(mainIntent, 0);
		for ( int i = 0; i < applications.size(); i++ ) {
			stringArray.add(applications.get(i).activityInfo.packageName);
		}
		// The list is copied to an array before being cleared, so the returned array is unaffected
		// by the clear.
		String[] ret = stringArray.toArray( new String[stringArray.size()]);
		stringArray.clear();
		return ret;
	}

	/**
	 * パッケージ名からすでにインストール済みのアプリケーションか調べる
	 * @param packageName
	 * @return true:インストール物がある false:無い
	 */
	public boolean isInstalledApplication( String packageName ) {
		// Each call queries the package manager afresh and scans the list linearly.
		String[] list = getInstallAppliPackages();
		for ( int i = 0; i < list.length; i++ ) {
			if ( list[i].equals(packageName) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 他アプリケーションで取得できるSharedPreferencesオブジェクトを返す
	 * @param packageName
	 * @param spName
	 * @return　成功時　SharedPreferences 失敗時 null
	 */
	public SharedPreferences getSharedPreferences( String packageName, String spName ) {
		SharedPreferences s;
		try {
			// Loads the other package's preferences file by name through its package context.
			s = activity.createPackageContext(packageName, Context.CONTEXT_RESTRICTED)
				.getSharedPreferences(spName, Context.MODE_PRIVATE);
			return s;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is printed and reported to the caller as null.
			e.printStackTrace();
		}
		return null;
	}

	public boolean isNetworkConnected() {
		return isNetworkConnected(activity);
	}

	static public boolean isNetworkConnected( Context context ) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network when this is null, for example in airplane mode.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if ( ni == null ) {
			return false;
		}
		if ( ni.isConnected()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 指定したURLをオープンしてShift-JISでStringに変換する.<br>
	 * 
	 * @param targetUrl
	 * @return
	 * @throws MalformedURLException
	 * @throws NotFoundException
	 * @throws IOException
	 */
	public static String readHttpString( String targetUrl ) throws MalformedURLException, Resources.NotFoundException, IOException {
		// Shift-JIS is the default charset when none is given.
		return readHttpString( targetUrl, Const.SJIS );
	}

	/**
	 * 指定したURLをオープンしてStringに変換する.<br>
	 * 
	 * @param targetUrl
	 * @param mojiCode
	 * @return
	 * @throws MalformedURLException
	 * @throws NotFoundException
	 * @throws IOException
	 */
	public static String readHttpString( 
			String targetUrl,
			String mojiCode ) throws MalformedURLException, Resources.NotFoundException, IOException {
		// The whole body is read first; an unknown charset name throws
		// UnsupportedEncodingException, which is an IOException.
		return new String( readHttp( targetUrl ), mojiCode );
	}
	
	/**
	 * 指定したURLからBitmapを開く<br>
	 * 
	 * @param targetUrl
	 * @return
	 * @throws MalformedURLException
	 * @throws NotFoundException
	 * @throws IOException
	 */
	static public Bitmap readHttpBitmap( String targetUrl ) throws MalformedURLException, Resources.NotFoundException, IOException{
		InputStream is = null;
		try {
			is = new URL( targetUrl ).openStream();
			// decodeStream returns null for data it cannot decode, so callers must handle a null
			// bitmap as well as exceptions.
			return BitmapFactory.decodeStream(is);
		} catch( MalformedURLException e ) {
			// The catch clauses only rethrow; their use is to let the finally close the stream on
			// every path.
			throw e;
		} catch( Resources.NotFoundException e ) {
			throw e;			
		} catch( IOException e ) {
			throw e;
		} finally {
			if ( is != null ) try { is.close(); } catch( IOException e ) {}
		}
	}

	/**
	 * 指定したURLからバイトイメージで取得する<br>
	 * 
	 * @param targetUrl
	 * @return
	 * @throws MalformedURLException
	 * @throws NotFoundException
	 * @throws IOException
	 */
	static public byte[] readHttp( String targetUrl ) throws MalformedURLException, Resources.NotFoundException, IOException {
		InputStream is = null;
		// The whole response is buffered in memory, so a large body means a large array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			URL url = new URL( targetUrl );
			is = url.openStream();

			int data;
			// Reads one byte per call until read() returns -1 at the end of the stream.
			while(( data = is.read()) != -1 ) {
				baos.write( data );
			}

			return baos.toByteArray();

		} catch( MalformedURLException e ) {
			throw e;
		} catch( Resources.NotFoundException e ) {
			throw e;
		} catch( IOException e ) {
			throw e;
		} finally {
			// Closing a ByteArrayOutputStream has no effect; the array was already taken by
			// toByteArray.
			if ( baos != null ) try { baos.close(); } catch( IOException e ) {}
			if ( is != null  ) try { is.close(); } catch( IOException e ) {}
		}
	}


}
