/*
 * Drives the app through Phone from its launcher entry: Splash, the Opening story, then Main.
 * Phone steps the main looper and real time in 10 ms steps, and runUntil fails once its time runs
 * out. Stored preferences outlast phone.close, so one test can launch twice and expect a different
 * route.
 */
package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.dorrevex.Splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash and the opening story. */
@RunWith(RobolectricTestRunner.class)
public class OpeningTest {
	/**
	 * Each test gets a new Phone, which clears the app's static state as a new process would.
	 */
	private final Phone phone = new Phone();

	@After
	public void leave() {
		phone.close();
	}

	/** The logo, keys swallowed, then Opening on the first launch and Main on the next. */
	@Test
	public void splashOpensTheStoryOnceThenTheTitle() {
		phone.launch();
		Splash splash = (Splash) phone.top();
		phone.key(KeyEvent.KEYCODE_BACK);
		assertFalse(splash.isFinishing());
		Opening opening = phone.runUntil(Opening.class, 1500);
		// Phone sets a calling activity only when the start carried a request code of 0 or more,
		// so this shows Splash started Opening for a result.
		assertTrue(opening.getCallingActivity().getClassName().endsWith("Splash"));
		phone.close();
		phone.launch();
		phone.runUntil(Main.class, 1500);
	}

	/** Holding a finger speeds the story through op1..op10; its end opens Main. */
	@Test
	public void storyRunsToTheTitleFasterWhileHeld() {
		phone.launch();
		Opening opening = phone.runUntil(Opening.class, 2000);
		phone.run(500);
		long down = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so the finger stays held for the whole loop below.
		phone.touch(opening.findViewById(R.id.openingView), MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 400, 0));
		TextView message = (TextView) opening.findViewById(R.id.txtMsg);
		List<String> seen = new ArrayList<>();
		long start = System.nanoTime();
		while (!(phone.top() instanceof Main)) {
			String text = message.getText().toString();
			// Keeps a text only when it is non-empty and unlike the last kept one: polls giving A,
			// A, empty, B record [A, B].
			if (!text.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text))) {
				seen.add(text);
			}
			phone.run(50);
		}
		List<String> story = new ArrayList<>();
		for (int i = 1; i <= 10; i++) {
			story.add(opening.getString(opening.getResources().getIdentifier("op" + i, "string", opening.getPackageName())));
		}
		// Each story line must appear once, in order, with nothing else between.
		assertEquals(story, seen);
		// About a minute at normal speed.
		assertTrue((System.nanoTime() - start) / 1000000 < 45000);
	}

	/** Skip vibrates and closes the story: to Main from Splash, else just away. */
	@Test
	public void skipClosesTheStory() {
		phone.launch();
		Opening opening = phone.runUntil(Opening.class, 2000);
		phone.run(1000);
		phone.click(opening.findViewById(R.id.txtSkip));
		phone.runUntil(Main.class, 500);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		phone.close();

		// Opened directly, with no caller, so Skip just finishes it and the stack empties within
		// the click's 100 ms run.
		opening = phone.open(Opening.class, null);
		phone.run(1000);
		phone.click(opening.findViewById(R.id.txtSkip));
		assertTrue(opening.isFinishing());
		assertEquals(null, phone.top());
	}
}
