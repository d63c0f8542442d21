package jp.dorrevex.game.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Swipes become lines, frame by frame as the engine feeds them. */
@RunWith(RobolectricTestRunner.class)
public class TouchLineMotionTest {
	private final View view = new View(RuntimeEnvironment.getApplication());
	private final TouchListener touches = new TouchListener(view);
	private final TouchLineMotion motion = new TouchLineMotion(50, 15);
	private int frame;

	/** One frame with the given event (or none when action is -1). */
	private void frame(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		frame(action >= 0 ? MotionEvent.obtain(now, now, action, x, y, 0) : null);
	}

	private void frame(MotionEvent event) {
		if (event != null) {
			touches.onTouch(view, event);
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
		// Rightward the direction lies at +-180, so a one-pixel wobble must not read as a bend.
		int[] wobble = {400, 400, 401, 399, 400, 400};
		for (int i = 0; i < wobble.length; i++) {
			frame(i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 30 + 60 * i, wobble[i]);
		}
		assertEquals("30,400-330,400", lines());
	}

	/** Two pointers with ids 0 and id1 at the given points. */
	private static MotionEvent fingers(int action, int id1, int x0, int y0, int x1, int y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i == 0 ? 0 : id1;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = i == 0 ? y0 : y1;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The single touch stays with the first finger (pointer id 0) when a second one comes down. */
	@Test
	public void aSecondFingerLeavesTheSingleTouchToTheFirst() {
		frame(MotionEvent.ACTION_DOWN, 10, 10);
		touches.onTouch(view, fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 10, 10, 200, 200));
		touches.endEvent();
		touches.onTouch(view, fingers(MotionEvent.ACTION_MOVE, 1, 60, 10, 200, 200));
		TouchEvent event = touches.getEvent();
		assertTrue(event.isMoved());
		assertEquals(60, event.getX());
		assertEquals(10, event.getY());
	}

	/**
	 * A finger is known by its id wherever it stands in the event (id 2 at index 1), and another
	 * finger's press adds nothing to the slash.
	 */
	@Test
	public void otherFingersLeaveTheSlashAlone() {
		frame(MotionEvent.ACTION_DOWN, 0, 100);
		frame(MotionEvent.ACTION_MOVE, 60, 100);
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		frame(fingers(MotionEvent.ACTION_POINTER_DOWN | second, 2, 60, 100, 300, 400));
		frame(fingers(MotionEvent.ACTION_MOVE, 2, 120, 100, 300, 400));
		touches.onTouch(view, fingers(MotionEvent.ACTION_POINTER_UP | second, 2, 120, 100, 310, 420));
		assertTrue(touches.getEvent().isReleased(2));
		assertEquals(310, touches.getEvent().getX(2));
		frame(null);
		frame(null);
		assertEquals("0,100-120,100", lines());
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
