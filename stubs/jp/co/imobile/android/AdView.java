/* Stand-in for the i-mobile SDK (jp.co.imobile.android): no network, only the members the app calls. */
package jp.co.imobile.android;

import android.content.Context;
import android.view.View;

/** start() reports a failed request to the listener, as the SDK does offline. */
public class AdView extends View {
	private AdViewRequestListener listener;

	protected AdView(Context context) {
		super(context);
	}

	public static AdView create(Context context, int mediaId, int spotId) {
		return new AdView(context);
	}

	public void setOnRequestListener(AdViewRequestListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (listener != null) {
			listener.onFailed(new AdRequestResult(), this);
		}
	}

	public void stop() {
	}
}
