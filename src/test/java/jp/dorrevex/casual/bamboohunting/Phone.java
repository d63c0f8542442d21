package jp.dorrevex.casual.bamboohunting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import servers.MakerServers;

/**
 * Does the host's part, as a phone would: launches the launcher activity and each activity the
 * app starts, keeps a back stack, runs the main looper with the clock, gives every SurfaceView its
 * surface, and prints (and pictures) each screen it reaches.
 */
public class Phone {
	private static final int STEP_MS = 10;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents that left the app (browser, store, tweet), in order. */
	public final List<Intent> external = new ArrayList<>();
	private boolean shown;
	private long arrived;

	public Phone() {
		try {
			MakerServers.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		install();
		newProcess();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Grants the permissions that the app's manifest asks for, as a phone does at install. */
	private static void install() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		try {
			shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Robolectric keeps the app's classes, and so their static fields, from test to test; a phone
	 * starts each launch in a new process (Main even kills its own on the way out).
	 */
	private static void newProcess() {
		jp.dorrevex.icon.IconLoader.stop();
		((List<?>) ReflectionHelpers.getStaticField(jp.dorrevex.icon.IconLoader.class, "loaders")).clear();
		((List<?>) ReflectionHelpers.getStaticField(jp.dorrevex.icon.IconLoader.class, "ids")).clear();
		ReflectionHelpers.setStaticField(jp.dorrevex.ad.AdBanner.class, "setting", null);
	}

	/** Starts the app from its launcher entry, as the home screen does. */
	public Phone launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo;
		intent.setComponent(new ComponentName(info.packageName, info.name));
		open(intent, null);
		return this;
	}

	/** The app's preferences (bhm_data). */
	public static android.content.SharedPreferences data() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Const.SP_NAME, android.content.Context.MODE_PRIVATE);
	}

	/** Opens one activity of the app directly, as the app itself would. */
	public <T extends Activity> T open(Class<T> type, Intent extras) {
		Intent intent = extras == null ? new Intent() : new Intent(extras);
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		open(intent, null);
		return type.cast(top());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void open(Intent intent, ComponentName caller) {
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		if (caller != null) {
			ShadowActivity shadow = shadowOf(controller.get());
			shadow.setCallingActivity(caller);
		}
		controller.setup();
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).stop();
		}
		stack.add(controller);
		shown = false;
		arrived = SystemClock.uptimeMillis();
		System.out.println("== " + type.getSimpleName() + " opened");
	}

	/** Runs the phone for ms milliseconds of clock and real time. */
	public Phone run(long ms) {
		long end = SystemClock.uptimeMillis() + ms;
		while (SystemClock.uptimeMillis() < end && !stack.isEmpty()) {
			step();
		}
		return this;
	}

	/** Runs until the top activity is of the given type, or fails after ms. */
	public <T extends Activity> T runUntil(Class<T> type, long ms) {
		waitFor(() -> type.isInstance(top()), ms);
		return type.cast(top());
	}

	/** Runs until the condition holds, or fails after ms. */
	public void waitFor(java.util.function.BooleanSupplier condition, long ms) {
		long end = SystemClock.uptimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (SystemClock.uptimeMillis() > end) {
				throw new AssertionError("still waiting after " + ms + " ms");
			}
			step();
		}
	}

	/** Runs until the top screen shows no loading dialog any more. */
	public void waitForLoading() {
		waitFor(() -> dialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog), 10000);
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Activity top = top();
		if (top == null) {
			return;
		}
		giveSurfaces(top.getWindow().getDecorView());
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			if (intent.getComponent() != null && intent.getComponent().getPackageName()
					.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				open(intent, started.requestCode >= 0 ? top.getComponentName() : null);
			} else {
				external.add(intent);
				System.out.println("-- opens outside the app: " + intent.getAction() + " " + intent.getData());
			}
		}
		finishGone();
		if (!shown && top() != null && SystemClock.uptimeMillis() - arrived >= 1000) {
			show();
		}
	}

	/** Takes finished activities off the stack and resumes the one below, as Android does. */
	private void finishGone() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				System.out.println("== " + controller.get().getClass().getSimpleName() + " finished");
				if (wasTop) {
					controller.pause();
					if (!stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().start().resume();
						shown = false;
						arrived = SystemClock.uptimeMillis();
					}
				}
				controller.stop().destroy();
			}
		}
	}

	/** What a device does once a SurfaceView is laid out: a surface of its size. */
	private void giveSurfaces(View view) {
		if (view instanceof SurfaceView && view.getWidth() > 0 && view.getHeight() > 0) {
			((SurfaceShadow.CanvasHolder) ((SurfaceView) view).getHolder()).create(view.getWidth(), view.getHeight());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				giveSurfaces(group.getChildAt(i));
			}
		}
	}

	/**
	 * A finger on the view at (x, y) in its own pixels: down, moves to (toX, toY), up, an event
	 * every 15 ms as a touch screen reports them.
	 */
	public void swipe(View view, float x, float y, float toX, float toY, int moves) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			touch(view, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + (toX - x) * i / moves, y + (toY - y) * i / moves, 0));
		}
		touch(view, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		run(100);
	}

	public void touch(View view, MotionEvent event) {
		view.dispatchTouchEvent(event);
		event.recycle();
		run(15);
	}

	/** Presses Back or Menu on the top activity. */
	public void key(int keyCode) {
		top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
		top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
		run(100);
	}

	/** The dialogs the top screen shows, oldest first. */
	public List<AlertDialog> dialogs() {
		List<AlertDialog> out = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			android.content.Context owner = dialog.getContext();
			while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			if (dialog instanceof AlertDialog && dialog.isShowing() && owner == top()) {
				out.add((AlertDialog) dialog);
			}
		}
		return out;
	}

	/** The top screen's newest dialog on screen, if any. */
	public AlertDialog dialog() {
		List<AlertDialog> dialogs = dialogs();
		return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
	}

	/** The top screen's dialog with that message, if on screen. */
	public AlertDialog dialog(String message) {
		for (AlertDialog dialog : dialogs()) {
			if (message.equals(String.valueOf(shadowOf(dialog).getMessage()))) {
				return dialog;
			}
		}
		return null;
	}

	/** Taps a view as a finger does, then lets the phone run a moment. */
	public void click(View view) {
		view.performClick();
		run(100);
	}

	/** Taps one of a dialog's buttons (DialogInterface.BUTTON_POSITIVE and so on). */
	public void press(AlertDialog dialog, int button) {
		click(dialog.getButton(button));
	}

	/** Every text the top screen shows, its dialog's last, one per line. */
	public String texts() {
		StringBuilder out = new StringBuilder();
		texts(top().getWindow().getDecorView(), out);
		for (AlertDialog dialog : dialogs()) {
			ShadowAlertDialog shadow = shadowOf(dialog);
			out.append("[dialog] ").append(shadow.getMessage()).append('\n');
			if (dialog.getListView() != null && dialog.getListView().getAdapter() != null) {
				for (CharSequence item : shadow.getItems()) {
					out.append("[item] ").append(item).append('\n');
				}
			}
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** Prints the top screen's texts and saves its picture under target/screens/. */
	public void show() {
		shown = true;
		Activity top = top();
		String name = top.getClass().getSimpleName();
		System.out.print("-- " + name + " shows:\n" + texts());
		View decor = top.getWindow().getDecorView();
		if (decor.getWidth() == 0) {
			return;
		}
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		// The window first, then each surface, then the layout over the surfaces as a device
		// composes them.
		decor.draw(canvas);
		if (drawSurfaces(decor, canvas)) {
			View content = top.findViewById(android.R.id.content);
			int[] at = new int[2];
			content.getLocationInWindow(at);
			canvas.translate(at[0], at[1]);
			content.draw(canvas);
		}
		// Numbered across the JVM, since each Robolectric sandbox has its own copy of this class.
		int number = Integer.getInteger("phone.pictures", 0) + 1;
		System.setProperty("phone.pictures", String.valueOf(number));
		File file = new File("target/screens", String.format("%03d-%s.png", number, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("-- picture: " + file);
	}

	/** Draws each surface where its view lies; true when there was one. */
	private static boolean drawSurfaces(View view, Canvas canvas) {
		boolean drawn = false;
		if (view instanceof SurfaceView) {
			Bitmap surface = ((SurfaceShadow.CanvasHolder) ((SurfaceView) view).getHolder()).getBitmap();
			if (surface != null) {
				int[] at = new int[2];
				view.getLocationInWindow(at);
				canvas.drawBitmap(surface, at[0], at[1], null);
				drawn = true;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				drawn |= drawSurfaces(group.getChildAt(i), canvas);
			}
		}
		return drawn;
	}

	/** The home button: the top screen goes to the background. */
	public void leave() {
		stack.get(stack.size() - 1).pause().stop();
		run(200);
	}

	/** The app again from the recent apps. */
	public void comeBack() {
		stack.get(stack.size() - 1).restart().start().resume();
		run(200);
	}

	/** Leaves every screen, as the phone does when the app is closed. */
	public void close() {
		// Lets a just-started game loop get going, so that leaving waits for it to stop.
		run(300);
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
			controller.pause().stop().destroy();
		}
	}
}
