/* Stand-in for the nend SDK (net.nend.android): no network, only the members the app calls. */
package net.nend.android;

public interface NendAdListener {
	void onReceiveAd(NendAdView view);

	void onFailedToReceiveAd(NendAdView view);

	void onClick(NendAdView view);

	void onDismissScreen(NendAdView view);
}
