/*
 * Exercises a game engine and its host activity under Robolectric. Each loop test builds an engine
 * through run and waits for exact strings that a recording Logic adds from the loop thread. Those
 * strings are mainLoop frames, paints, scene changes, touches and stops. Other tests call the host
 * activity directly for effect timing and the pause menu, or draw into bitmaps to check text
 * alignment, image flips, button hits and sensor angles. The @After method stops any engine a test
 * left in the shared field and polls until its loop reports inactive, so no loop thread outlives
 * its test.
 */
package jp.dorrevex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.dorrevex.casual.bamboohunting.Game;
import jp.dorrevex.casual.bamboohunting.Phone;
import jp.dorrevex.casual.bamboohunting.R;
import jp.dorrevex.casual.bamboohunting.SurfaceShadow;
import jp.dorrevex.game.event.SensorUnit;
import jp.dorrevex.game.event.TouchEvent;
import jp.dorrevex.game.graphics.Button;
import jp.dorrevex.game.graphics.Graphics;
import jp.dorrevex.game.graphics.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The engine other games build on. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * JUnit makes a new test instance for each method, so each test gets its own fully set-up
	 * Game, which run passes to the engine twice.
	 */
	private final Game host = Robolectric.buildActivity(Game.class).setup().get();
	/**
	 * Stays null in tests that never build an engine, and stop() then has nothing to end.
	 */
	private GameEngine engine;

	@After
	public void stop() throws InterruptedException {
		if (engine != null) {
			engine.stopLoop();
			// At most 5 s, as a loop thread that died never reports its end.
			for (int i = 0; i < 1000 && engine.isLoopActive(); i++) {
				Thread.sleep(5);
			}
		}
	}

	/** Records what the engine calls, and asks for scene 1 with a blackout at frame 2 of scene 0. */
	private class Logic implements GameLogic {
		/**
		 * The loop thread appends while the test thread reads, hence the synchronized wrapper; the
		 * tests look entries up by exact text such as "loop 0@2".
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Volatile because touch runs on the loop thread while the test reads the event
		 * afterwards.
		 */
		volatile TouchEvent touched;

		public void readResource() {
		}

		public void destroyResource() {
		}

		public void onStartLoopFirst() {
		}

		public void onStartLoop() {
		}

		public void onStopLoop() {
			calls.add("stop");
		}

		public void sceneChangeing(int oldScene, int newScene) {
			calls.add("change " + oldScene + ">" + newScene);
		}

		public void touch(int scene, int timeline, TouchEvent ev) {
			touched = ev;
			calls.add("touch " + ev.getX() + "," + ev.getY());
		}

		public void mainLoop(int scene, int timeline) {
			calls.add("loop " + scene + "@" + timeline);
			// The change is asked for from inside mainLoop at this one frame, so the test can
			// count effect frames relative to the "loop 0@2" entry.
			if (scene == 0 && timeline == 2) {
				engine.changeScene(1, GameActivity.EFFECT_BLACKOUT);
			}
		}

		public void paint(int scene, int timeline, Graphics g) {
			calls.add("paint " + scene);
		}
	}

	/**
	 * Gives a 480 by 800 game area and the requested view size, then creates the surface through
	 * the shadow's CanvasHolder. Tests that use it never call startLoop, so the loop starts from
	 * these steps.
	 */
	private Logic run(int viewWidth, int viewHeight) {
		Logic logic = new Logic();
		SurfaceView view = new SurfaceView(host);
		engine = new GameEngine(50, logic, host, host, view);
		engine.setSize(480, 800);
		engine.setViewSize(viewWidth, viewHeight);
		((SurfaceShadow.CanvasHolder) view.getHolder()).create(viewWidth, viewHeight);
		return logic;
	}

	/**
	 * Polls every 5 ms and fails with the calls so far once 5 s (5_000_000_000 ns) have passed;
	 * contains is a locked read on the synchronized list.
	 */
	private static void waitFor(Logic logic, String call) throws InterruptedException {
		long end = System.nanoTime() + 5_000_000_000L;
		while (!logic.calls.contains(call)) {
			assertTrue("no " + call + " in " + logic.calls, System.nanoTime() < end);
			Thread.sleep(5);
		}
	}

	/** A blackout switches scenes at frame 15 and ends at 30; pause freezes the timeline. */
	@Test
	public void changesScenesBehindABlackoutAndPauses() throws InterruptedException {
		Logic logic = run(480, 800);
		waitFor(logic, "loop 1@0");
		// A snapshot, so the indexes below cannot shift while the loop keeps adding.
		List<String> calls = new ArrayList<>(logic.calls);
		int asked = calls.indexOf("loop 0@2");
		int changed = calls.indexOf("change 0>1");
		int resumed = calls.indexOf("loop 1@0");
		// The request at frame 2 must produce exactly one change, not one per effect frame.
		assertEquals(1, Collections.frequency(calls, "change 0>1"));
		// Frame 2 painted, then 16 effect frames over scene 0, then 15 over scene 1.
		assertEquals(Collections.nCopies(17, "paint 0"), calls.subList(asked + 1, changed));
		assertEquals(Collections.nCopies(15, "paint 1"), calls.subList(changed + 1, resumed));
		engine.pauseLoop();
		// The 100 ms before the first sample leaves room for a frame already under way. Two
		// samples 200 ms apart must then be equal, and after resuming the timeline must move on.
		Thread.sleep(100);
		int frozen = engine.getTimeline();
		Thread.sleep(200);
		assertEquals(frozen, engine.getTimeline());
		engine.resumeLoop();
		Thread.sleep(200);
		assertTrue(engine.getTimeline() > frozen);
	}

	/** Stopped and at once started again, the old loop ends before the new one runs. */
	@Test
	public void aQuickRestartLeavesOneLoop() throws InterruptedException {
		Logic logic = run(480, 800);
		waitFor(logic, "loop 0@1");
		engine.stopLoop();
		engine.startLoop();
		Thread.sleep(300);
		// onStopLoop ran exactly once, and the loop is still active 300 ms after the restart.
		assertEquals(1, Collections.frequency(logic.calls, "stop"));
		assertTrue(engine.isLoopActive());
	}

	/** Without a surface there is nothing to draw on, and the loop runs on. */
	@Test
	public void runsOnWithoutASurface() throws InterruptedException {
		Logic logic = new Logic();
		// No CanvasHolder.create call, so the view has no surface and the loop must be started by
		// hand. "loop 1@3" shows that the blackout and three frames of scene 1 ran with nothing
		// drawn.
		engine = new GameEngine(50, logic, host, host, new SurfaceView(host));
		engine.setSize(480, 800);
		engine.setViewSize(480, 800);
		engine.startLoop();
		waitFor(logic, "loop 1@3");
	}

	/** Which frame each effect lets the scene switch on, and ends on. */
	@Test
	public void effectsSwitchHalfwayAndEndAtThirtyFrames() {
		// Columns: effect, first frame that allows the switch, first frame that counts as ended.
		int[][] effects = {
				{GameActivity.EFFECT_NONE, 0, 0},
				{GameActivity.EFFECT_BLACKOUT, 15, 30},
				{GameActivity.EFFECT_WHITEOUT, 15, 30},
				{GameActivity.EFFECT_WAVE, 15, 30}};
		for (int[] e : effects) {
			// Worked for blackout: frame 14 refuses and 15 allows, 29 is not ended and 30 is. For
			// EFFECT_NONE both columns are 0, so frame -1 already allows and ends.
			assertEquals(e[1] == 0, host.canSceneChange(0, 1, e[1] - 1, e[0]));
			assertTrue(host.canSceneChange(0, 1, e[1], e[0]));
			assertEquals(e[2] == 0, host.isSceneChangeEffectEnd(0, 1, e[2] - 1, e[0]));
			assertTrue(host.isSceneChangeEffectEnd(0, 1, e[2], e[0]));
		}
		// An unknown effect code allows no switch, even at frame 100.
		assertFalse(host.canSceneChange(0, 1, 100, -9));
	}

	/** Halfway through, a running game's wave covers the middle row of its draw area. */
	@Test
	public void waveCoversTheScreenHalfway() {
		Phone phone = new Phone();
		try {
			Game game = phone.open(Game.class, null);
			// Waits up to 5000 ms for the running game to lay out a draw area before drawing at
			// its size.
			phone.waitFor(() -> game.getDrawHeight() > 0, 5000);
			Graphics g = new Graphics();
			Bitmap b = canvas(g, game.getDrawWidth(), game.getDrawHeight());
			game.paintSceneChangeing(g, 1, 2, 15, GameActivity.EFFECT_WAVE);
			int covered = 0;
			for (int x = 0; x < b.getWidth(); x++) {
				// Only the middle row is sampled; more than three quarters of its columns must
				// have nonzero alpha.
				covered += Color.alpha(b.getPixel(x, b.getHeight() / 2)) != 0 ? 1 : 0;
			}
			assertTrue(covered + " of " + b.getWidth(), covered > b.getWidth() * 3 / 4);
		} finally {
			phone.close();
		}
	}

	/** Touches reach the game in game coordinates through the draw area's scale. */
	@Test
	public void mapsTouchesToGameCoordinates() throws InterruptedException {
		// A 960 by 1600 view over the 480 by 800 game gives a scale of 2, so the press at 200,400
		// must reach the logic as 100,200.
		Logic logic = run(960, 1600);
		waitFor(logic, "loop 0@1");
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0);
		engine.getView().dispatchTouchEvent(down);
		waitFor(logic, "touch 100,200");
		assertTrue(logic.touched.isPressed());
		// The draw width is in game units, not the doubled view pixels.
		assertEquals(480, engine.getDrawWidth());
	}

	/** Add, insert, relabel and remove; an item added with skip-next suppresses one later menu. */
	@Test
	public void pauseMenuApi() {
		assertNull(host.getPauseMenuLabels());
		host.addPauseMenu("b", e -> { });
		host.addPauseMenu(0, "a", e -> { });
		host.addPauseMenu("help", e -> { }, true);
		host.setPauseMenuLabel(1, "B");
		host.removePauseMenu("a");
		assertArrayEquals(new String[] {"B", "help"}, host.getPauseMenuLabels());
		host.showPauseDialog();
		AlertDialog menu = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(1);
		org.robolectric.shadows.ShadowDialog.reset();
		host.showPauseDialog();
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
		host.showPauseDialog();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * A new ARGB_8888 bitmap starts fully transparent, so any nonzero alpha is ink. Scale 1 keeps
	 * coordinates in bitmap pixels.
	 */
	private static Bitmap canvas(Graphics g, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		g.setScale(1, 1);
		g.setCanvas(new Canvas(bitmap));
		return bitmap;
	}

	/** The columns holding ink, from the first to the last. */
	private static int[] inkColumns(Bitmap b) {
		int first = -1;
		int last = -1;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (Color.alpha(b.getPixel(x, y)) != 0) {
					first = first < 0 ? x : first;
					last = x;
				}
			}
		}
		return new int[] {first, last};
	}

	/** Text alignment flags place text on the chosen side of x. */
	@Test
	public void alignsText() {
		int[] flags = {Graphics.LEFT, Graphics.HORIZONTAL_CENTER, Graphics.RIGHT};
		int[][] ink = new int[3][];
		for (int i = 0; i < 3; i++) {
			Graphics g = new Graphics();
			Bitmap b = canvas(g, 400, 100);
			g.setColor(Color.BLACK);
			g.setFont(30, 0);
			g.drawString("Bamboo", 200, 10, flags[i] | Graphics.TOP);
			ink[i] = inkColumns(b);
		}
		// Each flag is checked against x = 200 with one pixel of slack: LEFT starts at or after
		// 199, centre spans 200, RIGHT ends at or before 201.
		assertTrue(ink[0][0] >= 199);
		assertTrue(ink[1][0] < 200 && ink[1][1] > 200);
		assertTrue(ink[2][1] <= 201);
	}

	/** Flip modes mirror and turn the image; Button hits inclusive edges only while enabled. */
	@Test
	public void flipsImagesAndHitsButtons() {
		Image.setDispScale(1, 1);
		Image img = new Image(host, R.drawable.button_start, 1f);
		Graphics g = new Graphics();
		Bitmap plain = canvas(g, 200, 200);
		g.drawImage(img, 0, 0);
		Bitmap mirrored = canvas(g, 200, 200);
		g.setFlipMode(Graphics.FLIP_HORIZONTAL);
		g.drawImage(img, 0, 0);
		// Sampled every 7 columns and 5 rows over the top 64 rows: column x of the plain draw must
		// equal column 199 - x of the mirrored one.
		for (int x = 0; x < 200; x += 7) {
			for (int y = 0; y < 64; y += 5) {
				assertEquals(plain.getPixel(x, y), mirrored.getPixel(199 - x, y));
			}
		}
		Bitmap turned = canvas(g, 200, 200);
		g.setFlipMode(Graphics.FLIP_ROTATE_RIGHT);
		g.drawImage(img, 0, 0);
		// After turning right, the point at 100,10 is empty and the one at 32,150 has ink.
		assertEquals(0, Color.alpha(turned.getPixel(100, 10)));
		assertTrue(Color.alpha(turned.getPixel(32, 150)) != 0);

		Button button = new Button(img, "Go");
		button.setLocation(10, 20);
		button.setSize(100, 50);
		// Both edges count: with location 10,20 and size 100 by 50, corners 10,20 and 110,70 hit,
		// and 111 misses.
		assertTrue(button.isHit(10, 20) && button.isHit(110, 70));
		assertFalse(button.isHit(111, 70));
		button.setEnabled(false);
		// Disabled, even an inner point misses.
		assertFalse(button.isHit(50, 40));
	}

	/** Azimuth from the accelerometer and compass, 0 until both have reported. */
	@Test
	public void sensorGivesAngles() {
		float[] got = new float[3];
		SensorUnit unit = new SensorUnit(host, (azimuth, pitch, roll) -> {
			got[0] = azimuth;
			got[1] = pitch;
			got[2] = roll;
		});
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		unit.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		// Only the accelerometer has reported, so the callback's values are still all zero.
		assertArrayEquals(new float[] {0, 0, 0}, got, 0f);
		// Lying flat, with north along the device's -x: its top points east.
		unit.onSensorChanged(SensorEventBuilder.newBuilder(magnetic, new float[] {-20, 0, -40}).build());
		// The three angles are compared in degrees, within one degree each.
		assertEquals(90, got[0], 1);
		assertEquals(0, got[1], 1);
		assertEquals(0, got[2], 1);
	}
}
