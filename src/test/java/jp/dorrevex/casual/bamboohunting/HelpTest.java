package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import jp.dorrevex.Help;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The help pages over the title screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	private final Phone phone = new Phone();

	@After
	public void leave() {
		phone.close();
	}

	private Help openFromTitle() {
		Main main = phone.open(Main.class, null);
		phone.run(1000);
		phone.click(main.findViewById(R.id.btnHelp));
		Help help = phone.runUntil(Help.class, 500);
		phone.run(500);
		return help;
	}

	private static int page(Help help) {
		int scroll = ReflectionHelpers.getField(help, "scroll");
		return -scroll / help.getWindow().getDecorView().getWidth();
	}

	/** Runs until the pages stop moving. */
	private void settle(Help help) {
		phone.waitFor(() -> (int) ReflectionHelpers.getField(help, "scrollSpeed") == 0, 3000);
		phone.run(100);
	}

	/** A swipe moves one page, held or not; the arrows move one page and stop at the first and last. */
	@Test
	public void pagesBySwipeAndArrowsWithinTheEdges() {
		Help help = openFromTitle();
		View screen = help.getWindow().getDecorView();
		int w = screen.getWidth();
		int h = screen.getHeight();
		phone.swipe(screen, w * 0.8f, h / 2f, w * 0.2f, h / 2f, 3);
		settle(help);
		assertEquals(1, page(help));
		// A drag held still moves the pages with the finger alone; its release flicks on one page.
		long down = SystemClock.uptimeMillis();
		phone.touch(screen, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w * 0.8f, h / 2f, 0));
		phone.touch(screen, MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, w * 0.6f, h / 2f, 0));
		phone.run(500);
		phone.touch(screen, MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, w * 0.6f, h / 2f, 0));
		settle(help);
		assertEquals(2, page(help));
		int buttonY = (int) (h - h * 20 / 100 / 2.5f);
		int left = h * 10 / 100 / 2 + 30;
		int right = w - h * 10 / 100 / 2 - 30;
		for (int i = 0; i < 6; i++) {
			phone.swipe(screen, right, buttonY, right, buttonY, 0);
			settle(help);
		}
		assertEquals(4, page(help));
		phone.show();
		for (int i = 0; i < 6; i++) {
			phone.swipe(screen, left, buttonY, left, buttonY, 0);
			settle(help);
		}
		assertEquals(0, page(help));
		// The close button between the arrows.
		phone.swipe(screen, w / 2f, buttonY, w / 2f, buttonY, 0);
		assertTrue(help.isFinishing());
		assertTrue(phone.top() instanceof Main);
	}

	@Test
	public void backClosesHelp() {
		Help help = openFromTitle();
		phone.key(KeyEvent.KEYCODE_BACK);
		assertTrue(help.isFinishing());
	}
}
