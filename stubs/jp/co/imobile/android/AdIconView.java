/* Stand-in for the i-mobile SDK (jp.co.imobile.android): no network, only the members the app calls. */
package jp.co.imobile.android;

import android.app.Activity;
import android.view.View;

public class AdIconView extends View {
	private AdIconView(Activity activity) {
		super(activity);
	}

	public static AdIconView create_3(Activity activity, int mediaId, int spotId, int count) {
		return new AdIconView(activity);
	}

	public void start() {
	}

	public void stop() {
	}
}
