package jp.dorrevex.icon;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs run() on the main (UI) thread when post() is called, from whatever thread calls it.
 */
public abstract class UIHandler implements Runnable {

	public void post(){
		new Handler(Looper.getMainLooper()).post(this);
	}
}
