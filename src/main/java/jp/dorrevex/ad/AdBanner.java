/*
 * A LinearLayout that fills itself with one ad, chosen by a weighted random draw from a
 * per-placement list in a remote XML settings file. Construction captures the active network, then
 * a UITask runs initAd to load the list and resetAd to roll a number and walk the list through
 * createAd. Each create method attaches its network's view, and for nend and imobile a load
 * failure calls nextAd to try the next entry. The static setting is fetched once and reused by
 * every banner, while show, close, onResume and onPause act on whichever adType was picked.
 */
package jp.dorrevex.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdViewRequestListener;
import jp.live_aid.aid.AdController;
import jp.dorrevex.UIHandler;
import jp.dorrevex.UITask;
import jp.dorrevex.Util;
import jp.dorrevex.XmlData;

import zentemex.ad.sdk.android.openx.MasAdListener;
import zentemex.ad.sdk.android.openx.MasAdView;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class AdBanner extends LinearLayout implements AdConst {

	/**
	 * Parsed settings shared by every AdBanner in the process. Once it is non-null it is never
	 * fetched again, so a later banner with a different settingUrl still reads the first file.
	 */
	private static XmlData setting;

	private Context context;

	/**
	 * Snapshot of the active network, taken once in init. Both initAd and createAd do nothing when
	 * it is null or not connected.
	 */
	private NetworkInfo nInfo;

	/**
	 * Parallel lists: types.get(i) and pers.get(i) hold the type and weight of the i-th item
	 * element, in document order.
	 */
	private ArrayList<String> types = new ArrayList<String>();
	private ArrayList<Integer> pers = new ArrayList<Integer>();

	/**
	 * index is the position in types being tried, and per is what remains of the random roll after
	 * each skipped weight is subtracted.
	 */
	private int index;
	private int per;

	/**
	 * Type of the entry that was picked, or null while nothing is picked; show, close, onResume
	 * and onPause branch on it.
	 */
	private String adType;
	/**
	 * The placement's id element, with one child per network holding its ids and keys.
	 */
	private XmlData idData;

	private NendAdView nend;
	private AdView admob;
	private jp.co.imobile.android.AdView imobile;
	private MasAdView zentemex;
	private AdController aid;
	private WebView webView;
	private String webUrl;
	private String selfIconUrl;
	private String selfLinkUrl;
	
	private String settingUrl = "";
	private String adName = "";
	
	/**
	 * Set once createAd picks an entry and cleared by nextAd; show reveals adParent only while it
	 * is true.
	 */
	private boolean isSuccess;
	/**
	 * Limits AdBuddiz onStart to one call per banner, because onPause never resets it.
	 */
	private boolean isAdBuddizStart;
	
	/**
	 * Container that show and close make visible or gone; when null, they do nothing for plain
	 * banner types.
	 */
	private View adParent;
	
	public AdBanner(Context context, AttributeSet atts) {
		super(context, atts);
		this.context = context;
		settingUrl = atts.getAttributeValue(null, "setting");
		if (settingUrl.startsWith("@string/")){
			int id = context.getResources().getIdentifier(settingUrl.substring("@string/".length(), settingUrl.length()), "string", context.getPackageName());
			settingUrl = context.getResources().getString(id);
		}
		adName = atts.getAttributeValue(null, "ad_name");
		init();
	}

	/**
	 * Leaves settingUrl and adName at their empty defaults and takes adParent directly instead of
	 * through setAdParentView.
	 */
	public AdBanner(Context context, View adParent) {
		super(context);
		this.context = context;
		this.adParent = adParent;
		init();
	}
	
	public void setAdParentView(View adParent){
		this.adParent = adParent;
	}
	
	/**
	 * Posts its work through UIHandler. aid, gamefeat and adbuddiz open their own full-screen ads,
	 * gamefeat only when Util.getOsVersion() is at least 8 and with popup probability forced to 1.
	 * Any other type only makes adParent visible, and only after a successful pick.
	 */
	public void show(){
		new UIHandler(){
			public void run() {
				if (AID.equals(adType)){
					aid.showDialog(AdController.DialogType.ON_DEMAND);
				}else if (GAMEFEAT.equals(adType)){
					if (Util.getOsVersion() >= 8){
						GameFeatAppController.setPopupProbability(1);
						GameFeatAppController.showPopupAd(context);
					}
				}else if (ADBUDDIZ.equals(adType)){
					AdBuddiz.getInstance().showAd();
				}else if (adParent != null){
					if (isSuccess){
						adParent.setVisibility(VISIBLE);
					}
				}
			}
		}.post();
	}
	
	/**
	 * Hides adParent for every type except aid, including when no type was picked.
	 */
	public void close(){
		new UIHandler(){
			public void run() {
				if (!AID.equals(adType)){
					if (adParent != null){
						adParent.setVisibility(GONE);
					}
				}
			}
		}.post();
	}
	
	/**
	 * Forwards the host's resume to the picked network: imobile and zentemex start, aid resumes
	 * preloading, and adbuddiz gets onStart only the first time. For adbuddiz, context must be an
	 * Activity.
	 */
	public void onResume() {
		if (IMOBILE.equals(adType)) {
			imobile.start();
		}
		if (ZENTEMEX.equals(adType)) {
			zentemex.start();
		}
		if (AID.equals(adType)){
			aid.startPreloading();
		}
		if (ADBUDDIZ.equals(adType)){
			if (!isAdBuddizStart){
				isAdBuddizStart = true;
				AdBuddiz.getInstance().onStart((Activity)context);
			}
		}
	}

	/**
	 * Mirrors onResume for imobile, zentemex and aid; adbuddiz has no stop step here.
	 */
	public void onPause() {
		if (IMOBILE.equals(adType)) {
			imobile.stop();
		}
		if (ZENTEMEX.equals(adType)) {
			zentemex.stop();
		}
		if (AID.equals(adType)){
			aid.stopPreloading();
		}
	}

	/**
	 * The network check runs on the calling thread. initAd is handed to the UITask's onBackground
	 * step and resetAd to its onUpdate step.
	 */
	private void init() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		nInfo = cm.getActiveNetworkInfo();
		new UITask() {

			@Override
			public void onBackground() {
				initAd();
			}

			@Override
			public void onUpdate() {
				resetAd();
			}

		}.start();
	}

	/**
	 * Expects the XML shape ad, then an element named adName, holding an id element and item
	 * elements that each carry type and per. A per that is not an integer throws
	 * NumberFormatException. When web or self items repeat, the URLs of the last one win. A null
	 * fetch returns early, leaving the lists empty.
	 */
	private void initAd() {
		if (nInfo != null && nInfo.isConnected()) {
			if (setting == null){
				setting = XmlData.getInstance(settingUrl, "Shift-JIS");
				
				if (setting == null){
					return;
				}
				
			}
			XmlData ad = setting.getChildFirst("ad").getChildFirst(adName);
			idData = ad.getChildFirst("id");
			ArrayList<XmlData> list = ad.getChildren("item");
			for (int i = 0; i < list.size(); i++) {
				XmlData data = list.get(i);
				String type = data.getAttribute("type");
				int per = Integer.parseInt(data.getAttribute("per"));
				types.add(type);
				pers.add(per);
				if (WEB.equals(type)) {
					webUrl = data.getAttribute("link");
				}
				if (SELF.equals(type)) {
					selfIconUrl = data.getAttribute("image");
					selfLinkUrl = data.getAttribute("link");
				}
			}
		}
	}

	/**
	 * Starts a fresh draw: per is an integer from 0 to 99 and the walk restarts at the first item.
	 * With weights 30 and 50, a roll of 90 leaves 60 after the first and 10 after the second, so
	 * it runs off the end and nothing is picked.
	 */
	private void resetAd() {
		index = 0;
		per = (int) (Math.random() * 100d);
		createAd();
	}

	/**
	 * Moves to the next item and keeps the current per. It is called both by the weighted walk and
	 * by failure listeners.
	 */
	private void nextAd() {
		index++;
		isSuccess = false;
		createAd();
	}

	private void createAd() {
		if (nInfo != null && nInfo.isConnected()) {
			if (types.size() > index) {
				adType = types.get(index);
				int adPer = pers.get(index);
				// Example with weights nend 30, admob 50, self 20. A roll of 45 is above 30, so 15
				// carries over, and 15 <= 50 picks admob. A roll of 30 still picks nend. When a
				// network fails, nextAd moves on without subtracting the failed weight. When the
				// list runs out, nothing is shown, isSuccess is false and adType is null.
				if (per <= adPer) {
					if (NEND.equals(adType)) {
						createNend();
					}
					if (IMOBILE.equals(adType)) {
						createImobile();
					}
					if (ADMOB.equals(adType)) {
						createAdmob();
					}
					if (ZENTEMEX.equals(adType)) {
						createZentemex();
					}
					if (AID.equals(adType)) {
						createAid();
					}
					if (WEB.equals(adType)) {
						createWeb();
					}
					if (SELF.equals(adType)) {
						createSelf();
					}
					if (ADBUDDIZ.equals(adType)) {
						AdBuddiz.getInstance().cacheAds((Activity)context);
					}
					// Set right after the create call. For asynchronously loaded views it means
					// picked, not yet loaded.
					isSuccess = true;
				}else{
					per -= adPer;
					adType = null;
					nextAd();
				}
			}
		}
	}

	/**
	 * The NendAdView is built and told to load only on the first call, using the integer id and
	 * the key from idData's nend child. Later calls reuse it and attach a fresh listener. addView
	 * is posted through a Handler bound to the calling thread's Looper.
	 */
	private void createNend() {
		if (nend == null) {
			int id = Integer.parseInt(idData.getChildFirst(NEND)
					.getAttribute("id"));
			String key = idData.getChildFirst(NEND).getAttribute("key");
			nend = new NendAdView(context, id, key);
			nend.loadAd();
		}
		nend.setListener(new NendAdListener() {

			@Override
			public void onReceiveAd(NendAdView view) {
			}

			@Override
			public void onFailedToReceiveAd(NendAdView view) {
				// Removal and nextAd are posted, so they run after this callback returns. Clearing
				// the listener stops this view from reporting into the walk again.
				new Handler().post(new Runnable() {
					public void run() {
						removeView(nend);
						nend.setListener(null);
						nextAd();
					}
				});
			}

			@Override
			public void onClick(NendAdView view) {
			}

			@Override
			public void onDismissScreen(NendAdView view) {
			}

		});
		new Handler().post(new Runnable() {
			public void run() {
				addView(nend);
			}
		});
	}

	/**
	 * Built once from the integers media_id and spot_id. On failure the view is stopped, removed
	 * and unhooked before nextAd, all inside the callback.
	 */
	private void createImobile() {
		if (imobile == null) {
			int mediaId = Integer.parseInt(idData.getChildFirst(IMOBILE)
					.getAttribute("media_id"));
			int spotId = Integer.parseInt(idData.getChildFirst(IMOBILE)
					.getAttribute("spot_id"));
			imobile = jp.co.imobile.android.AdView.create(context, mediaId,
					spotId);
		}
		imobile.setOnRequestListener(new AdViewRequestListener() {

			@Override
			public void onCompleted(AdRequestResult result,
					jp.co.imobile.android.AdView view) {
			}

			@Override
			public void onFailed(AdRequestResult result,
					jp.co.imobile.android.AdView view) {
				imobile.stop();
				removeView(imobile);
				imobile.setOnRequestListener(null);
				nextAd();
			}
		});
		// The view is added before start is called, both in the same posted task.
		new Handler().post(new Runnable() {
			public void run() {
				addView(imobile);
				imobile.start();
			}
		});
	}

	/**
	 * The size comes from the big attribute: exactly the string true gives IAB_MRECT, and anything
	 * else gives BANNER. context must be an Activity.
	 */
	private void createAdmob() {
		if (admob == null) {
			String id = idData.getChildFirst(ADMOB).getAttribute("id");
			if ("true".equals(idData.getChildFirst(ADMOB).getAttribute("big"))) {
				admob = new AdView((Activity) context, AdSize.IAB_MRECT, id);
			} else {
				admob = new AdView((Activity) context, AdSize.BANNER, id);
			}
		}
		admob.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode firstErrorCode) {
				removeView(admob);
				admob.stopLoading();
				admob.setAdListener(null);
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});
		new Handler().post(new Runnable() {
			public void run() {
				addView(admob);
				// A new AdRequest is built for each load, and a non-empty test_id registers that
				// device as a test device.
				AdRequest adRequest = new AdRequest();
				String testId = idData.getChildFirst(ADMOB).getAttribute(
						"test_id");
				if (testId != null && !"".equals(testId)) {
					adRequest.addTestDevice(testId);
				}
				admob.loadAd(adRequest);
			}
		});
	}

	/**
	 * Built once, with its sid taken from the zentemex id attribute. Its failure handler stops and
	 * removes the view on a posted task.
	 */
	private void createZentemex() {
		if (zentemex == null) {
			zentemex = new MasAdView(context);
			String id = idData.getChildFirst(ZENTEMEX).getAttribute("id");
			zentemex.setSid(id);
		}
		zentemex.setAdListener(new MasAdListener() {

			@Override
			public void onReceiveRefreshedAd() {
			}

			@Override
			public void onReceiveAd() {
			}

			@Override
			public void onInternalBrowserOpen() {
			}

			@Override
			public void onInternalBrowserClose() {
			}

			@Override
			public void onFailedToReceiveRefreshedAd() {
			}

			@Override
			public void onFailedToReceiveAd() {
				new Handler().post(new Runnable() {
					public void run() {
						zentemex.stop();
						removeView(zentemex);
						zentemex.setAdListener(null);
					}
				});
			}
		});
		new Handler().post(new Runnable() {
			public void run() {
				addView(zentemex);
				// Exceptions from the zentemex start are swallowed, leaving the view attached.
				try {
					zentemex.start();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Only builds the AdController from the aid id. Nothing is displayed until show() runs, and
	 * nothing preloads until onResume. context must be an Activity.
	 */
	private void createAid() {
		if (aid == null) {
			aid = new AdController(idData.getChildFirst("aid").getAttribute(
					"id"), (Activity) context);
		}
	}

	/**
	 * The WebView is created once, with JavaScript enabled and filling its parent. Each call
	 * reloads webUrl and adds the view again.
	 */
	private void createWeb() {
		if (webView == null) {
			webView = new WebView(context);
			webView.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			webView.getSettings().setJavaScriptEnabled(true);
		}
		webView.loadUrl(webUrl);
		addView(webView);
	}

	/**
	 * Loading runs on a new plain thread, so the blocking URL.openStream stays off the caller's
	 * thread. Clicking the icon opens selfLinkUrl with ACTION_VIEW.
	 */
	private void createSelf() {
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					// The icon is fetched on this worker thread and the view is added on the UI
					// thread. On a bad URL or an I/O error, no view is added.
					URL url = new URL(selfIconUrl);
					is = url.openStream();
					Bitmap img = BitmapFactory.decodeStream(is);
					final ImageView iv = new ImageView(context);
					iv.setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					iv.setImageBitmap(img);
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse(selfLinkUrl)));
						}
					});
					new UIHandler() {
						public void run() {
							addView(iv);
						}
					}.post();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The stream is closed whether or not decoding succeeded, and an error on
					// close is ignored.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}.start();
	}
}
