/* Stand-in for the AdMob SDK (com.google.ads): no network, only the members the app calls. */
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onPresentScreen(Ad ad);

	void onLeaveApplication(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onDismissScreen(Ad ad);
}
