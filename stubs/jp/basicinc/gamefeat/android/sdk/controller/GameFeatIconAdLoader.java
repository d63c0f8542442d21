/* Stand-in for the GameFeat SDK: no network, only the members the app calls. */
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;

public class GameFeatIconAdLoader {
	public void setRefreshInterval(int seconds) {
	}

	public void loadAd(Activity activity) {
	}

	public void stopAd() {
	}
}
