/*
 * Shows a centred logo on a white full-screen view, then after 1500 ms opens the next screen and
 * closes itself. The logo's drawable name and the names of the two possible next screens come from
 * the app's manifest meta-data, read once in onCreate into appInfo and read again by the delayed
 * task. A stored flag picks the first-run screen only while no launch has yet succeeded, unless a
 * test flag keeps it on.
 */
package jp.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Splash extends Activity {
	
	private ApplicationInfo appInfo;
	private Bitmap logo;
	/** Holds the delayed start, which a destroyed screen removes. */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The title bar must be removed before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		RelativeLayout splash = new RelativeLayout(this);
		RelativeLayout.LayoutParams rl;
		
		splash.setBackgroundColor(Color.WHITE);
		
		try {
			// If the package lookup fails, appInfo stays null: no logo is shown and the delayed
			// task only finishes.
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if(appInfo != null){
			String logoName = appInfo.metaData.getString("logo");
			int resId = Util.getDrawableId(logoName, this);
			logo = BitmapFactory.decodeResource(getResources(), resId);
		}
		
		final ImageView iv = new ImageView(this);
		rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		// 50 dp on each side, converted to pixels; at density 2.0 that is 100 px.
		rl.leftMargin = (int)(50 * getResources().getDisplayMetrics().density);
		rl.rightMargin = (int)(50 * getResources().getDisplayMetrics().density);
		iv.setImageBitmap(logo);
		splash.addView(iv, rl);
		
		this.setContentView(splash,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
					)
			);
		
		
		(handler = new Handler()).postDelayed(new Runnable() {
	
			@Override
			public void run() {
				if(appInfo != null){
					try {
						SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
						
						String firstClassName = appInfo.metaData.getString("first_class");
						String mainClassName  = appInfo.metaData.getString("main_class");
						boolean testMode  = appInfo.metaData.getBoolean("splash_test");
						
						// The first-run screen is chosen only when first_class is set and either
						// no launch has stored splashFirst yet or splash_test is true; otherwise
						// main_class is started.
						boolean isFirst = !Util.isEmpty(firstClassName)
										  && (sp.getBoolean("splashFirst", true) || testMode);
						String raiseClassName = isFirst ? firstClassName : mainClassName;
						// The class name is relative to the package, e.g. "Main" in package
						// jp.dorrevex gives jp.dorrevex.Main. A missing class throws here, so the
						// preference write below is skipped.
						Intent intent = new Intent(getApplication(), Class.forName(getPackageName() + "." + raiseClassName));
						startActivityForResult(intent, 0);
						

						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("splashFirst", false);
						editor.commit();
					} catch (ClassNotFoundException e) {
					}
				}
				// Runs whether or not a screen was started, so the splash never stays past the
				// delay.
				finish();
			}
			
		}, 1500);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key, Back included, is consumed, so the splash can't be left or skipped by keys.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen destroyed early, e.g. by a rotation, starts nothing; the new one posts its own.
		handler.removeCallbacksAndMessages(null);
		
		if(logo != null){
			if(!logo.isRecycled()){
				logo.recycle();
			}
			logo = null;
		}
	}
}
