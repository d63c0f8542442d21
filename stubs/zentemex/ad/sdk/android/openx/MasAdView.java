/* Stand-in for the zentemex banner SDK (zentemex.ad.sdk.android.openx): no network, only the members the app calls. */
package zentemex.ad.sdk.android.openx;

import android.content.Context;
import android.view.View;

/** start() reports a failed load to the listener, as the SDK does offline. */
public class MasAdView extends View {
	private MasAdListener listener;

	public MasAdView(Context context) {
		super(context);
	}

	public void setSid(String sid) {
	}

	public void setAdListener(MasAdListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (listener != null) {
			listener.onFailedToReceiveAd();
		}
	}

	public void stop() {
	}
}
