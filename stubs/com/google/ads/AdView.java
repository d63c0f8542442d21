/* Stand-in for the AdMob SDK (com.google.ads): no network, only the members the app calls. */
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** With no ad network here, each load reports NETWORK_ERROR to the listener, as the SDK does offline. */
public class AdView extends View implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
		}
	}

	public void stopLoading() {
	}
}
