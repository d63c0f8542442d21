/* Stand-in for the zentemex banner SDK (zentemex.ad.sdk.android.openx): no network, only the members the app calls. */
package zentemex.ad.sdk.android.openx;

public interface MasAdListener {
	void onReceiveRefreshedAd();

	void onReceiveAd();

	void onInternalBrowserOpen();

	void onInternalBrowserClose();

	void onFailedToReceiveRefreshedAd();

	void onFailedToReceiveAd();
}
