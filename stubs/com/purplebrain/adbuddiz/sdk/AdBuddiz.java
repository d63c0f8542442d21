/* Stand-in for the AdBuddiz SDK: no network; there is never an ad to show. */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public class AdBuddiz {
	private static final AdBuddiz INSTANCE = new AdBuddiz();

	public static AdBuddiz getInstance() {
		return INSTANCE;
	}

	public void onStart(Activity activity) {
	}

	public void cacheAds(Activity activity) {
	}

	public void showAd() {
	}
}
