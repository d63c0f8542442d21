/*
 * Tests an icon ad view whose first child is a WebView. start() loads a request URL built from the
 * view's settings and the app's details, and a web view client reloads that request after failed
 * loads before telling the listener. A JavaScript bridge reports results through the main looper,
 * saves the page's cookie to external storage and reports a scale. Clicked links open either an
 * in-app page activity or an outside viewer. Network and storage permissions are granted before
 * the activity and view are built, and each test stops the view afterwards.
 */
package zentemex.ad.sdk.android.openx.iconad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zentemex icon-ad view. */
@RunWith(RobolectricTestRunner.class)
public class MasIconAdViewTest {
	/**
	 * The prefix every request must start with; the tests also report it as the failing URL.
	 */
	private static final String AD_URL = "https://adc.medibaad.com/sadr/1.0/";
	/**
	 * Listener callbacks in the order they arrive.
	 */
	private final List<String> heard = new ArrayList<>();
	private final Activity activity;
	private final MasIconAdView view;

	public MasIconAdViewTest() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new MasIconAdView(activity);
		view.setSid("sid");
		// Shows up in the request as iconCount=1.
		view.setIconCount(1);
		view.setAdListener(new MasIconAdListener() {
			public void onAdLoaded() {
				heard.add("loaded");
			}

			public void onFailedToReceiveAd() {
				heard.add("failed");
			}

			public void onInternalBrowserOpen() {
				heard.add("browser");
			}
		});
	}

	@After
	public void stop() {
		view.stop();
	}

	private WebView web() {
		return (WebView) view.getChildAt(0);
	}

	/** start() requests the ad page with the app's parameters; a failure retries twice, then tells. */
	@Test
	public void startsWithTheRequestAndRetriesFailures() {
		view.start();
		String request = shadowOf(web()).getLastLoadedUrl();
		assertTrue(request, request.startsWith(AD_URL + "?&auid=sid&sdk_type=4&sdk_ver=1.1.0&app_name=Bamboo%20Hunting&app_ver=1.0&format=html&is_first=true"));
		assertTrue(request, request.endsWith("&iconCount=1&textVisible=0&e=1"));
		MasIconAdView.ZentemexWebViewClient client = new MasIconAdView.ZentemexWebViewClient(view);
		for (int i = 0; i < 3; i++) {
			// A blank page is loaded first, so a reload of the request shows up again as the last
			// loaded URL.
			web().loadUrl("about:blank");
			client.onReceivedError(web(), -2, "offline", AD_URL);
			// The first two errors reload the same request and the third does not, so exactly one
			// "failed" reaches the listener.
			assertEquals(i < 2, request.equals(shadowOf(web()).getLastLoadedUrl()));
		}
		assertEquals(List.of("failed"), heard);
	}

	/** The JavaScript bridge reports loads and failures, keeps the cookie, and gives the scale. */
	@Test
	public void bridgeReportsToTheListenerAndKeepsTheCookie() {
		view.start();
		CookieManager.getInstance().setCookie(AD_URL, "visitor=42");
		MasIconAdView.AndroidBridge bridge = new MasIconAdView.AndroidBridge(view);
		bridge.adFirstResult();
		bridge.adRefreshResult(0);
		// The bridge posts its reports to the main looper, so nothing is heard until the looper
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("loaded", "failed"), heard);
		assertTrue(MasIconAdView.externalStorage.isExists());
		assertEquals("visitor=42", MasIconAdView.externalStorage.readSDcard());
		assertFalse(MasIconAdView.externalStorage.hasKSLException());
		float density = activity.getResources().getDisplayMetrics().density;
		// The scale is 1, then width and height divided by density and then by 320; at density 1
		// that is 1,1.5,2.5.
		assertEquals("1," + (480 / density / 320f) + "," + (800 / density / 320f), bridge.getAdViewScale());
	}

	/** The privacy page opens in the view's own activity; other links open the browser. */
	@Test
	public void clicksOpenTheRightPlace() {
		MasIconAdView.ZentemexWebViewClient client = new MasIconAdView.ZentemexWebViewClient(view);
		String privacy = "http://medibaad.com/sp/privacy/index.html";
		// The privacy link starts the in-app page activity and counts as an internal browser open.
		assertTrue(client.shouldOverrideUrlLoading(web(), privacy));
		Intent own = shadowOf(activity).getNextStartedActivity();
		assertEquals(MasIconAdClickWebview.class.getName(), own.getComponent().getClassName());
		assertEquals(List.of("browser"), heard);
		MasIconAdClickWebview page = Robolectric.buildActivity(MasIconAdClickWebview.class, own).setup().get();
		// The page activity's content holds its own WebView, which must have loaded the clicked
		// URL.
		WebView shown = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(privacy, shadowOf(shown).getLastLoadedUrl());
		// Any other link starts an ACTION_VIEW intent instead.
		assertTrue(client.shouldOverrideUrlLoading(web(), "http://example.com/app"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// A link that no installed app takes is dropped.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web(), "market://details?id=jp.example.other"));
	}
}
