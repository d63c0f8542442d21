package zentemex.ad.sdk.android.openx.iconad;

/**
 * Receives the results of a MasIconAdView's ad loading.
 */
public interface MasIconAdListener {

	void onAdLoaded();

	void onFailedToReceiveAd();

	void onInternalBrowserOpen();
}
