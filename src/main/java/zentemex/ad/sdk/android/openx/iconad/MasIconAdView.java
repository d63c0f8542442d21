package zentemex.ad.sdk.android.openx.iconad;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class MasIconAdView extends FrameLayout {

	/** The MasAdListener implementation which will receive events. */
	MasIconAdListener adListener;

	/**
	 * Reference to the context which we obtain from the passed in constructor
	 * parameter.
	 */
	Context context;

	/** Whether an ad has already been successfully loaded in this MasAdView. */
	boolean adReceived;

	/** 1 once an ad result has been received, otherwise 0. */
	int adDisplayed;

	/** Whether the application has already called MasAdView.stop(). */
	boolean stopped;

	/**
	 * Number of failed tries to load an ad by this MasAdView instance.
	 */
	private int retryCount;

	/** Reference to the webview which is the core of the MasAdView. */
	private WebView webView;

	/** Settings of the webview, used for the user agent. */
	private WebSettings webSettings;

	private static boolean hasInternetPermission = false;
	private static boolean hasNetworkStatePermission = false;
	private static boolean hasPhoneStatePermission = false;
	/** SDカードの保存が可能かどうかを判断します. */
	private static boolean hasStoragePermission = false;

	/** The Android handler which will allow us to update the UI thread. */
	Handler handler = new Handler();

	private String sid;

	private int iconCount=4;
	private int iconWidth=80;		//dp
	private int iconHeight=80;		//dp
	private int textVisible=0;

	/** To use setAdBackGroundColor method. */
	private int backgroundColor = 0x00000000;

	/** To use cookie save function */
	protected static MasIconAdExternalStorage externalStorage;

	/** Timer for the ad load timeout. */
	Timer timer = null;


    private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
		return px;
    }

	public MasIconAdView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public MasIconAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public MasIconAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * リクエストパラメータの作成
	 *
	 * @return リクエストパラメータ
	 */
	private String buildRequestParams(Context context) {

		try {
			// 端末情報を取得する
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);

			String appName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
			String appVersionName = packageInfo.versionName;
			String sdkType = "4";
			String sdkVersion = "1.1.0";


			String networkType = null;
			boolean isWifi = false;
			boolean isMobile = false;

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (hasNetworkStatePermission) {
				try {
					isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
				} catch(Exception e) {
					Log.w("MasIconAdView", "no supported device.isWifi");
				}
				try {
					isMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
				} catch(Exception e) {
					Log.w("MasIconAdView", "no supported device.isMobile");
				}
			}

			if (isMobile) {
				networkType = "carrier";
			}
			else if (isWifi) {
				networkType = "wifi";
			}

			String sid = getSid();

			if (sid == null || sid.length() == 0) {
				Log.e("MasIconAdView", "SID not defined");
				return null;
			}


			// リクエストパラメータを作成する
			// auid 	広告枠の識別子
			// sdk_type	SDK種別
			// sdk_ver	SDKバージョン
			// format	広告を取得する形式
			// network_type　端末が接続しているネットワークの種別
			StringBuilder reqParams = new StringBuilder();

			appendParam(reqParams, "auid", sid);
			appendParam(reqParams, "pgid", null);
			appendParam(reqParams, "sdk_type", sdkType);
			appendParam(reqParams, "sdk_ver", sdkVersion);
			appendParam(reqParams, "app_name", appName);
			appendParam(reqParams, "app_ver", appVersionName);
			appendParam(reqParams, "publisher_tag", null);
			appendParam(reqParams, "format", "html");
			appendParam(reqParams, "is_first", "true");
			appendParam(reqParams, "source_adnw", null);
			appendParam(reqParams, "network_type", networkType);
			appendParam(reqParams, "iconCount", Integer.toString(iconCount));
			appendParam(reqParams, "textVisible", Integer.toString(textVisible));

			if (externalStorage != null && !externalStorage.hasKSLException()) {
				appendParam(reqParams,  "e",  "1");
			}

			return reqParams.toString();

		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * パラメータの追加
	 *
	 * @param builder
	 *            パラメータを追加する対象のビルダ
	 * @param key
	 *            追加パラメータのキー
	 * @param val
	 *            追加パラメータの値
	 */
	private static void appendParam(StringBuilder builder, String key, String val) {
		if(val != null && val.length() > 0) {
			try{
				builder.append("&").append(key).append("=").append(Uri.encode(val));
			}catch(Exception e){
				Log.e("MasIconAdView", "exception caught in MasAdView extend_request_param." + e.getMessage());
			}
		}
	}

	/**
	 * isDocomo,isKddi,isSoftbank method logic. For MNC and MNO.
	 */
	private boolean checkCarrier(String carName)
	{

		String adcUrl="";

		if (carName.equals("KDDI")) {
			adcUrl="/iskd/1.0/";
		} else if (carName.equals("SoftBank")) {
			adcUrl="/issb/1.0/";
		} else if (carName.equals("NTT DOCOMO")) {
			adcUrl="/isnd/1.0/";
		}

		if(hasPhoneStatePermission){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operatorName = tm.getSimOperatorName();

			if (operatorName.equals(carName)) {
				return true;
			}
		}else{
			String result=null;
			String retcode = webSettings.getUserAgentString();

			Uri.Builder uriBuilder = new Uri.Builder(); //メインのUri本体
			uriBuilder.scheme("http");
			uriBuilder.encodedAuthority("adc.medibaad.com");
			uriBuilder.path(adcUrl);
			Uri uri= uriBuilder.build();

			HttpGet request = new HttpGet(uri.toString());

			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, retcode);
			try {
				result = (String)client.execute(request, new ResponseHandler(){
					public Object handleResponse(org.apache.http.HttpResponse response) {
						switch(response.getStatusLine().getStatusCode()){
						case HttpStatus.SC_OK:
							return "OK";
						case HttpStatus.SC_MOVED_TEMPORARILY:
							return "Redirect";
						case HttpStatus.SC_INTERNAL_SERVER_ERROR:
							return "ServerError";
						}
						return "Error!";
					}
				});
			} catch (Exception e) {
				Log.i("MasIconAdView", "Carrier decision, failed with a connection error.");
				result = null;
			} finally {
				client.getConnectionManager().shutdown();
			}

			if("OK".equals(result)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Initializes the MasAdView.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void initView() {
		// Set background color
		setBackgroundColor(this.backgroundColor);

		// Fill in default values.
		stopped = false;
		adReceived = false;

		hasInternetPermission = (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_DENIED);
		hasNetworkStatePermission = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_DENIED);
		hasPhoneStatePermission = (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED);
		hasStoragePermission = (context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED);

		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		// Set webview
		webView = new WebView(context);
		webSettings = webView.getSettings();
		webView.setBackgroundColor(this.backgroundColor);
		webView.setLayoutParams(new LayoutParams(dpToPx(iconWidth*iconCount), dpToPx(iconHeight)));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVisibility(View.VISIBLE);
		webView.clearCache(true);

		if(11<=android.os.Build.VERSION.SDK_INT) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}

		addView(webView);

		// Cookieの保存をするためのStorageを作成する
		if (hasStoragePermission) {
			externalStorage = new MasIconAdExternalStorage(this);
		} else {
			Log.i("MasIconAdView", "WRITE_EXTERNAL_STORAGE Permission missing in manifest");
			externalStorage = null;
		}


		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadAd() {
		// Check for error conditions.
		if (!hasInternetPermission) {
			Log.w("MasIconAdView", "INTERNET Permission missing in manifest");
		} else if (!hasNetworkStatePermission) {
			Log.w("MasIconAdView", "ACCESS_NETWORK_STATE Permission missing in manifest");
		} else if (!checkNetwork()) {
			Log.w("MasIconAdView", "Need network connect");
		} else if(webView != null){

			webView.setLayoutParams(new LayoutParams(dpToPx(iconWidth*iconCount), dpToPx(iconHeight)));

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new ZentemexWebViewClient(this));
			webView.setWebChromeClient(new ZentemexWebChromeClient(this));
			webView.addJavascriptInterface(new AndroidBridge(this), "medibaappsdk");
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						webView.loadUrl("javascript:medibaad.capture.touch()");
					}
					return false;
				}
			});

			// リクエストパラメータの生成
			String reqParamStr = buildRequestParams(context);

			if (reqParamStr != null) {
				webView.loadUrl("https://adc.medibaad.com/sadr/1.0/?"+reqParamStr);

				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (adListener != null) {
							adListener.onFailedToReceiveAd();
						}
					}
				}, 5000L);
			} else {
				Log.w("MasIconAdView", "Invalid Parameter!");
			}
		}
	}

	/**
	 * <p>
	 * This method takes care of all the error cases encountered after an ad
	 * is requested/started.
	 * </p>
	 */
	final void handleFailure() {
		if (webView != null) {
			webView.stopLoading();

			if (adReceived && retryCount >= 2) {
				webView.loadUrl("javascript:stopRequest()");
			}
		}

		if (retryCount >= 2) {
			// Retry limit reached, don't attempt to load an ad again.
			// Call the listener.onFailedToReceiveAd and return.

			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (adListener != null) {
				adListener.onFailedToReceiveAd();
			}
		} else {

			retryCount++;

			// 再読み込みする
			if (adDisplayed != 1) {
				loadAd();
			}
		}
	}

	/**
	 * <p>
	 * This method verifies that we have an active network connection, and if so,
	 * displays the MasAdView.
	 * </p>
	 *
	 * @return true if an active connection, false otherwise.
	 */
	final boolean checkNetwork() {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		if ((networkInfo == null) || !networkInfo.isConnected()) {
			adDisplayed = 0;
			handleFailure();
			return false;
		}
		showView();

		return true;
	}

	/**
	 * Destroy the MasAdView and free resources. You must invoke this method
	 * manually to free resources when you are done using the MasAdView.
	 */
	public void destroy() {
		CookieSyncManager syncManager = CookieSyncManager.getInstance();
		syncManager.stopSync();

		if (webView != null) {
			if(adReceived){
				webView.loadUrl("javascript:stopRequest()");
				webView.stopLoading();
			}
		}

		adReceived = false;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (webView != null) {
			webView.destroy();
		}
		webView=null;
	}

	/**
	 * Returns the SID used for ad requests.
	 *
	 * @return The SID.
	 */
	public String getSid() {
		return sid;
	}

	public int getTextVisible() {
		return textVisible;
	}

	/**
	 * Whether this carrier is Docomo.
	 *
	 * @return If this is device carrier is Docomo, true. Otherwise, false.
	 */
	public boolean isDocomo() {
		return checkCarrier("NTT DOCOMO");
	}

	/**
	 * Whether this carrier is Kddi.
	 *
	 * @return If this is device carrier is Kddi, true. Otherwise, false.
	 */
	public boolean isKddi() {
		return checkCarrier("KDDI");
	}

	/**
	 * Whether this carrier is Softbank.
	 *
	 * @return If this is device carrier is Softbank, true. Otherwise, false.
	 */
	public boolean isSoftbank() {
		return checkCarrier("SoftBank");
	}

	/**
	 * Handles window focus changes. This allows us to stop requests when the
	 * MasAdView's Activity is in the background.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			if (webView != null) {
				if(adReceived){
					webView.loadUrl("javascript:startRequestInterval()");
				}
			}
		} else {
			if (webView != null) {
				if(adReceived){
					webView.loadUrl("javascript:stopRequest()");
				}
			}
		}
	}

	/**
	 * Handles calls to setVisibility in order to stop ad requests while the app
	 * isn't displayed.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			if (webView != null) {
				if(adReceived){
					webView.loadUrl("javascript:startRequestInterval()");
				}
			}
		} else if ((visibility == View.INVISIBLE) || (visibility == View.GONE)) {
			if (webView != null) {
				if(adReceived){
					webView.loadUrl("javascript:stopRequest()");
				}
			}
		}
	}

	public void setAdBackGroundColor(int color) {
		this.backgroundColor = color;

		setBackgroundColor(this.backgroundColor);
		if (webView != null) {
			webView.setBackgroundColor(this.backgroundColor);
		}
	}

	/** Sets the listener that should receive ad events. */
	public void setAdListener(MasIconAdListener listener) {
		adListener = listener;
	}

	/** Sets the number of icons to request. */
	public void setIconCount(int iconCount) {
		this.iconCount = iconCount;
	}
	/** Sets the SID used for ad requests. */
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setTextVisible(int textVisible) {
		this.textVisible = textVisible;
		if(this.textVisible!=1) {
			this.textVisible=0;
		} else {
			this.iconHeight=50;
		}
	}


	final void showView() {
		if (this.getVisibility() != View.VISIBLE){
			this.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Loads an ad for the SID. Future ad requests must still be triggered with
	 * an invocation of MasAdView.start().
	 */
	public void start() {
		stopped = false;
		retryCount = 0;

		this.adDisplayed = 0;

		if(webView==null){
			initView();
		}

		// 初回開始時にSDカードからのキャッシュを読み込み
		if (externalStorage != null && externalStorage.isExists()) {
			// SDカードのキャッシュを読み込み
			String cookieStr = externalStorage.readSDcard();
			// キャッシュを設定
			externalStorage.setCookie("https://adc.medibaad.com/sadr/1.0/",cookieStr);
		}

		if (webView != null) {
			if (adReceived) {
				// 広告読み込みが正常に終了している場合
				// （タイマー処理等にてリロードが必要な状態）
				webView.loadUrl("javascript:startRequest()");
			} else {
				// 広告が取得できてない場合は再度リクエストする
				loadAd();
			}
		} else {
			loadAd();
		}

		CookieSyncManager syncManager = CookieSyncManager.getInstance();
		syncManager.startSync();
	}

	/** Stops the loading. */
	public void stop() {
		stopped = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (webView != null) {
			if(adReceived){
				webView.loadUrl("javascript:stopRequest()");
				webView.stopLoading();
			}
		}

		CookieSyncManager syncManager = CookieSyncManager.getInstance();
		syncManager.stopSync();
	}

	static class AndroidBridge {
		final MasIconAdView adView;

		AndroidBridge(MasIconAdView adView) {
			this.adView = adView;
		}

		@JavascriptInterface
		public void adFirstResult() {
			adView.adDisplayed = 1;
			if (adView.adListener != null) {
				adView.handler.post(new Runnable() {
					@Override
					public void run() {
						adView.adListener.onAdLoaded();
					}
				});
			}

			// 広告読み込み成功時のコールバック
			if (MasIconAdView.externalStorage != null) {
				// Cookieを読み込みSDカードに書き込む
				String cookieStr = MasIconAdView.externalStorage.getCookie("https://adc.medibaad.com/sadr/1.0/");
				MasIconAdView.externalStorage.writeSDcard(cookieStr);
			}

			// 広告表示フラグをONにする
			adView.adReceived = true;

			if (adView.timer != null) {
				adView.timer.cancel();
				adView.timer = null;
			}

			// 端末のCookieを同期させる
			CookieSyncManager.getInstance().sync();
		}

		@JavascriptInterface
		public void adRefreshResult(int readyFlag) {
			if (readyFlag == 1) {
				adView.adDisplayed = 1;
				if (adView.adListener != null) {
					adView.handler.post(new Runnable() {
						@Override
						public void run() {
							adView.adListener.onAdLoaded();
						}
					});
				}

				// 広告読み込み成功時のコールバック
				if (MasIconAdView.externalStorage != null) {
					// Cookieを読み込みSDカードに書き込む
					String cookieStr = MasIconAdView.externalStorage.getCookie("https://adc.medibaad.com/sadr/1.0/");
					MasIconAdView.externalStorage.writeSDcard(cookieStr);
				}
			} else {
				if (adView.adListener != null) {
					adView.handler.post(new Runnable() {
						@Override
						public void run() {
							adView.adListener.onFailedToReceiveAd();
						}
					});
				}
			}
		}

		@JavascriptInterface
		public String getAdViewScale() {
			// Web用にAppSideからデバイスの情報を引き渡す
			Resources res = adView.context.getResources();

			// 画面の幅・高さ取得
			int dw = res.getDisplayMetrics().widthPixels;
			int dh = res.getDisplayMetrics().heightPixels;

			// Configration
			int orientation = res.getConfiguration().orientation;

			// DisplayMetricsから解像度比率を計算
			float density = res.getDisplayMetrics().density;
			float devidePixels = 320.0f;

			// Web用パラメータに追加
			float scaleX = dw / density / devidePixels;
			float scaleY = dh / density / devidePixels;

			return orientation + "," + scaleX + "," + scaleY;
		}
	}

	/**
	 * Keeps the ad server's cookie string in a file on external storage, so it outlives the WebView.
	 */
	static class MasIconAdExternalStorage {
		final MasIconAdView adView;

		/** Set once reading or writing the storage failed. */
		private boolean kslException;

		MasIconAdExternalStorage(MasIconAdView adView) {
			this.adView = adView;
		}

		private File getFile() {
			File dir = adView.context.getExternalFilesDir(null);
			if (dir == null) {
				dir = Environment.getExternalStorageDirectory();
			}
			return new File(dir, "mas_icon_ad_cookie");
		}

		String getCookie(String url) {
			return CookieManager.getInstance().getCookie(url);
		}

		void setCookie(String url, String cookie) {
			if (cookie == null) {
				return;
			}
			for (String one : cookie.split(";")) {
				if (one.trim().length() > 0) {
					CookieManager.getInstance().setCookie(url, one.trim());
				}
			}
		}

		boolean hasKSLException() {
			return kslException;
		}

		boolean isExists() {
			return getFile().exists();
		}

		void writeSDcard(String cookie) {
			if (cookie == null) {
				return;
			}
			File file = getFile();
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(cookie.getBytes("UTF-8"));
			} catch (IOException e) {
				kslException = true;
			}
		}

		String readSDcard() {
			File file = getFile();
			byte[] data = new byte[(int) file.length()];
			try (FileInputStream in = new FileInputStream(file)) {
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return new String(data, 0, read, "UTF-8");
			} catch (IOException e) {
				kslException = true;
				return null;
			}
		}
	}

	/**
	 * The chrome client of the ad WebView; it keeps the default browser behaviour.
	 */
	static class ZentemexWebChromeClient extends WebChromeClient {
		final MasIconAdView adView;

		ZentemexWebChromeClient(MasIconAdView adView) {
			this.adView = adView;
		}
	}

	/**
	 * Restores cookies from the SD card before loading and opens clicked URLs.
	 */
	static class ZentemexWebViewClient extends WebViewClient {
		final MasIconAdView adView;

		ZentemexWebViewClient(MasIconAdView adView) {
			this.adView = adView;
		}

		// Activityが起動された場合は、起動元をWebviewでフックする
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean status = false;
			if (MasIconAdView.externalStorage != null && MasIconAdView.externalStorage.isExists()) {
				// SDカードのキャッシュを読み込み
				String cookieStr = MasIconAdView.externalStorage.readSDcard();
				// キャッシュを設定
				MasIconAdView.externalStorage.setCookie(url, cookieStr);
			}

			if(url.indexOf("https://adc.medibaad.com/sadr/1.0/")<0){
				if(url.equals("http://medibaad.com/sp/privacy/index.html") ) {
					Intent intent = new Intent(adView.context, MasIconAdClickWebview.class);
					intent.putExtra("url", url);
					if (adView.adListener != null) {
						adView.adListener.onInternalBrowserOpen();
					}

					adView.context.startActivity(intent);
					// リクエストをキャンセルする
					status = true;

				} else if(url.indexOf("https://adc.medibaad.com/sadr/1.0/")<0) {
					// その他の場合はデフォルトブラウザを起動
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						adView.context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app takes this link, e.g. a store link without the store.
						Log.d("MasIconAdView", "WebViewClient:no activity for " + url);
					}

					// リクエストをキャンセルする
					status = true;
				} else {
					try {
						view.stopLoading();
					}catch(Exception ex) {
						Log.d("MasIconAdView", "WebViewClient:stopLoading failed.");
					}
				}
			}

			return status;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if (adView.stopped) {
				view.stopLoading();
				return;
			}
			adView.checkNetwork();
		}

		/**
		 * <p>
		 * This method treats a page whose title contains "404" as a failed ad load.
		 * </p>
		 *
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			final String bodyText = view.getTitle();
			int index = -1;
			if (bodyText != null) {
				index = bodyText.indexOf("404");
			}

			if (index != -1) {
				adView.adDisplayed = 0;
				if (adView.getVisibility() != View.GONE) {
					adView.setVisibility(View.GONE);
				}
				adView.handleFailure();
			}
		}

		/**
		 * MasAdView will retry requesting an ad depending on the retryLimit.
		 *
		 * @param view
		 *            The WebView that is initiating the callback.
		 * @param errorCode
		 *            The error code corresponding to an ErrorCode.
		 * @param description
		 *            The String that describes the error that occurred.
		 * @param failingUrl
		 *            The url that failed to load.
		 */
		//onReceivedError ネットワークエラー
		//onPageFinished   404等のエラー
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			adView.adDisplayed = 0;
			if (adView.getVisibility() != View.GONE) {
				adView.setVisibility(View.GONE);
			}
			adView.handleFailure();
		}
	}
}
