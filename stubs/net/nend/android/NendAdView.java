/* Stand-in for the nend SDK (net.nend.android): no network, only the members the app calls. */
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A load reports a failure to the listener set by then, as the SDK does offline. */
public class NendAdView extends View {
	private NendAdListener listener;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
	}

	public void setListener(NendAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(NendAdView.this);
				}
			}
		});
	}
}
