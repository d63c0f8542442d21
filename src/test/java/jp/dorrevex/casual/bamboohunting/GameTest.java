package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import jp.dorrevex.Help;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Play, and pause and give-up. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private static final int SCENE_INIT = 1;
	private static final int SCENE_STAGE_START = 2;
	private static final int SCENE_MAIN = 3;
	private static final int SCENE_TIMEUP = 4;

	private final Phone phone = new Phone();

	@After
	public void leave() {
		phone.close();
	}

	private Game startFromTitle() {
		Main main = phone.open(Main.class, null);
		phone.run(1000);
		phone.click(main.findViewById(R.id.btnStart));
		Game game = phone.runUntil(Game.class, 500);
		phone.run(1000);
		return game;
	}

	/** From the title, a stage played with a swipe until time-up, then the result. */
	@Test
	public void playsAStageToTheResult() {
		Game game = startFromTitle();
		phone.show();
		// All six columns hold bamboo from frame 120 to 200 of play.
		while (game.getScene() != SCENE_MAIN || game.getTimeline() < 130) {
			phone.run(50);
		}
		// Swipes across column 0 only: at most three cuts, far below the norma.
		for (int i = 0; i < 3; i++) {
			slash(game, 5, 380, 125);
			phone.run(500);
		}
		phone.show();
		Result result = phone.runUntil(Result.class, 90000);
		Intent intent = result.getIntent();
		List<Integer> cuts = intent.getIntegerArrayListExtra(Const.EXT_LIST_CUT);
		assertEquals(1, cuts.size());
		assertTrue(cuts.get(0) >= 1 && cuts.get(0) <= 3);
		List<Integer> scores = intent.getIntegerArrayListExtra(Const.EXT_LIST_SCORE);
		assertEquals((int) scores.get(0), intent.getIntExtra(Const.EXT_SCORE, -1));
		assertEquals(0, intent.getIntExtra(Const.EXT_LEVEL, -1));
	}

	/**
	 * A swipe along y as a finger gives it: resting at the start until a frame has taken it in,
	 * however slowly the frames run here, then moving 10 px a time.
	 */
	private void slash(Game game, int x, int y, int toX) {
		View view = game.findViewById(R.id.mainView);
		long down = SystemClock.uptimeMillis();
		int frame = game.getTimeline();
		phone.touch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		while (game.getTimeline() < frame + 2) {
			phone.touch(view, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		for (int to = x + 10; to <= toX; to += 10) {
			phone.touch(view, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to, y, 0));
		}
		phone.touch(view, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** A stage driven frame by frame, without the loop thread, so the rules can be checked. */
	private Game stage() {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		game.readResource();
		game.onStartLoopFirst();
		game.sceneChangeing(0, SCENE_INIT);
		game.sceneChangeing(SCENE_INIT, SCENE_STAGE_START);
		game.sceneChangeing(SCENE_STAGE_START, SCENE_MAIN);
		return game;
	}

	private static void frames(Game game, int count) {
		for (int i = 0; i < count; i++) {
			game.mainLoop(SCENE_MAIN, i);
		}
	}

	private static Intent timeUp(Game game) {
		game.sceneChangeing(SCENE_MAIN, SCENE_TIMEUP);
		game.mainLoop(SCENE_TIMEUP, 20);
		return shadowOf(game).getNextStartedActivity();
	}

	/*
	 * After 25 frames at speed 0 a bamboo in row 0 (base y 400, column x 70 + 68 * column) has
	 * segments 2 (bottom, y 330..400), 1 (y 230..350) and 0 (y 130..250). In pattern 0 segment 2
	 * is FLASH_HI and 1 is FLASH; in pattern 6 segment 1 is MISS.
	 */

	/** Type 5 scores 30, type 3 10, times the combo; the lowest crossed segment is cut. */
	@Test
	public void scoresSegmentsTimesTheCombo() {
		Game game = stage();
		game.addBamboo(0, 0, 0, 0);
		game.addBamboo(0, 0, 1, 0);
		frames(game, 25);
		game.addSlash(40, 380, 100, 380);
		game.addSlash(110, 300, 170, 300);
		Intent result = timeUp(game);
		assertEquals(Arrays.asList(30 + 10 * 2), result.getIntegerArrayListExtra(Const.EXT_LIST_SCORE));
		assertEquals(Arrays.asList(2), result.getIntegerArrayListExtra(Const.EXT_LIST_CUT));
	}

	/** A MISS segment costs 100, never below 0, and vibrates; short or empty slashes cut nothing. */
	@Test
	public void aMissCostsPointsButNeverBelowZero() {
		Game game = stage();
		game.addBamboo(6, 0, 0, 0);
		game.addBamboo(0, 0, 1, 0);
		frames(game, 25);
		game.addSlash(110, 380, 150, 380);
		game.addSlash(500, 380, 560, 380);
		game.addSlash(110, 380, 170, 380);
		game.addSlash(40, 300, 100, 300);
		Intent result = timeUp(game);
		assertEquals(Arrays.asList(0), result.getIntegerArrayListExtra(Const.EXT_LIST_SCORE));
		assertEquals(Arrays.asList(2), result.getIntegerArrayListExtra(Const.EXT_LIST_CUT));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	/** Bamboo dies at its speed type's max count and can't be cut after that. */
	@Test
	public void bambooDiesAtItsMaxCount() {
		Game game = stage();
		game.addBamboo(0, 0, 0, 0);
		frames(game, 200);
		game.addSlash(40, 380, 100, 380);
		assertEquals(Arrays.asList(0), timeUp(game).getIntegerArrayListExtra(Const.EXT_LIST_CUT));
	}

	/** Cuts in one slash add the same-slash bonus; a stage at norma goes on to the next level. */
	@Test
	public void reachingTheNormaGoesOnToTheNextLevel() {
		Game game = stage();
		for (int column = 0; column < 6; column++) {
			game.addBamboo(0, 0, column, 0);
		}
		frames(game, 25);
		game.addSlash(40, 380, 440, 380);
		assertNull(timeUp(game));
		game.sceneChangeing(SCENE_TIMEUP, SCENE_STAGE_START);
		game.sceneChangeing(SCENE_STAGE_START, SCENE_MAIN);
		Intent result = timeUp(game);
		int first = 30 * 6 * 6 + 100;
		assertEquals(Arrays.asList(first, 0), result.getIntegerArrayListExtra(Const.EXT_LIST_SCORE));
		assertEquals(first, result.getIntExtra(Const.EXT_SCORE, -1));
		assertEquals(1, result.getIntExtra(Const.EXT_LEVEL, -1));
	}

	/** Menu pauses behind the menu, whose items switch settings and open help; Back gives up. */
	@Test
	public void pausesAndGivesUp() {
		Game game = startFromTitle();
		phone.run(4000);
		phone.key(KeyEvent.KEYCODE_MENU);
		AlertDialog menu = phone.dialog();
		assertArrayEquals(new CharSequence[] {"Sound: ON", "Vibration: ON", "Give up", "Help", "Other apps"},
				shadowOf(menu).getItems());
		int frozen = game.getTimeline();
		phone.run(500);
		assertEquals(frozen, game.getTimeline());
		shadowOf(menu).clickOnItem(0);
		phone.waitFor(() -> game.getTimeline() > frozen, 2000);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE)
				.getBoolean(Const.SP_SOUND, true));
		phone.key(KeyEvent.KEYCODE_MENU);
		assertEquals("Sound: OFF", shadowOf(phone.dialog()).getItems()[0]);
		shadowOf(phone.dialog()).clickOnItem(3);
		phone.runUntil(Help.class, 500);
		phone.key(KeyEvent.KEYCODE_BACK);
		phone.runUntil(Game.class, 500);
		phone.run(200);
		assertNull(phone.dialog());
		// Leaving the app and coming back reopens the menu.
		phone.leave();
		phone.comeBack();
		assertEquals(4, shadowOf(phone.dialog()).getItems().length - 1);
		phone.press(phone.dialog(), AlertDialog.BUTTON_POSITIVE);
		phone.key(KeyEvent.KEYCODE_BACK);
		String ask = game.getString(R.string.msg_giveup);
		phone.press(phone.dialog(ask), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		phone.key(KeyEvent.KEYCODE_BACK);
		phone.press(phone.dialog(ask), AlertDialog.BUTTON_POSITIVE);
		Result result = phone.runUntil(Result.class, 1000);
		assertEquals(1, result.getIntent().getIntegerArrayListExtra(Const.EXT_LIST_SCORE).size());
	}
}
