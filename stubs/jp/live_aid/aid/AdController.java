/* Stand-in for the AID SDK (jp.live_aid.aid): no network; no dialog is ever shown. */
package jp.live_aid.aid;

import android.app.Activity;

public class AdController {
	public enum DialogType { ON_DEMAND }

	public AdController(String mediaCode, Activity activity) {
	}

	public void startPreloading() {
	}

	public void stopPreloading() {
	}

	public void showDialog(DialogType type) {
	}
}
