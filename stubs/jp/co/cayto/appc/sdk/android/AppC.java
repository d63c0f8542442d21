/* Stand-in for the AppC SDK: no network; its web list is never opened. */
package jp.co.cayto.appc.sdk.android;

import android.app.Activity;

public class AppC {
	public AppC(Activity activity) {
	}

	public void callWebActivity() {
	}
}
