/* Stand-in for the GameFeat SDK: no network, only the members the app calls. */
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.content.Context;

public class GameFeatAppController {
	public static void setPopupProbability(int probability) {
	}

	public static void showPopupAd(Context context) {
	}

	public static void show(Activity activity) {
	}
}
