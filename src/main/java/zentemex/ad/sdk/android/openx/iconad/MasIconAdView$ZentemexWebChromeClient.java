package zentemex.ad.sdk.android.openx.iconad;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the ad WebView; it keeps the default browser behaviour.
 */
class MasIconAdView$ZentemexWebChromeClient extends WebChromeClient {
	final MasIconAdView adView;

	MasIconAdView$ZentemexWebChromeClient(MasIconAdView adView, byte unused) {
		this.adView = adView;
	}
}
