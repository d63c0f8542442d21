package jp.dorrevex.game.event;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: swipes become lines, frame by frame as the engine feeds them. */
@RunWith(RobolectricTestRunner.class)
public class TouchLineMotionTest {
	private final View view = new View(RuntimeEnvironment.getApplication());
	private final TouchListener touches = new TouchListener(view);
	private final TouchLineMotion motion = new TouchLineMotion(50, 15);
	private int frame;

	/** One frame with the given event (or none when action is -1). */
	private void frame(int action, int x, int y) {
		if (action >= 0) {
			long now = SystemClock.uptimeMillis();
			touches.onTouch(view, MotionEvent.obtain(now, now, action, x, y, 0));
		}
		motion.setTouch(touches.getEvent(), frame++);
		touches.endEvent();
	}

	private String lines() {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < motion.getLineCount(); i++) {
			Point s = motion.getLineStart(i);
			Point e = motion.getLineEnd(i);
			out.append(s.x).append(',').append(s.y).append('-').append(e.x).append(',').append(e.y).append(' ');
		}
		motion.clearLine();
		return out.toString().trim();
	}

	@Test
	public void straightSwipeIsOneLine() {
		frame(MotionEvent.ACTION_DOWN, 0, 100);
		frame(MotionEvent.ACTION_MOVE, 30, 100);
		frame(MotionEvent.ACTION_MOVE, 60, 100);
		frame(MotionEvent.ACTION_UP, 90, 100);
		assertEquals("0,100-90,100", lines());
	}

	@Test
	public void aBendSplitsTheSwipeAndShortOnesAreDropped() {
		frame(MotionEvent.ACTION_DOWN, 0, 100);
		frame(MotionEvent.ACTION_MOVE, 40, 100);
		frame(MotionEvent.ACTION_MOVE, 80, 100);
		frame(MotionEvent.ACTION_MOVE, 80, 160);
		frame(MotionEvent.ACTION_UP, 80, 220);
		assertEquals("0,100-80,100 80,160-80,220", lines());
		frame(MotionEvent.ACTION_DOWN, 0, 0);
		frame(MotionEvent.ACTION_UP, 30, 0);
		assertEquals("", lines());
	}

	@Test
	public void aFrameWithoutTouchEndsTheLine() {
		frame(MotionEvent.ACTION_DOWN, 0, 0);
		frame(MotionEvent.ACTION_MOVE, 60, 0);
		frame(-1, 0, 0);
		assertEquals("0,0-60,0", lines());
	}
}
