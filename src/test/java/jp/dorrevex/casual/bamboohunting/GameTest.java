package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/** J7: from the title screen, a stage played with swipes until time-up, then the result. */
	@Test
	public void playsAStageFromTheTitleToTheResult() {
		Phone phone = new Phone();
		Main main = phone.open(Main.class, null);
		phone.run(2000);
		main.findViewById(R.id.btnStart).performClick();
		Game game = phone.runUntil(Game.class, 2000);
		phone.run(5000);
		phone.show();
		View view = game.findViewById(R.id.mainView);
		for (int i = 0; i < 40 && game.getTimeline() < 400; i++) {
			phone.swipe(view, 40, 300 + (i % 4) * 40, 110, 300 + (i % 4) * 40, 3);
			phone.run(300);
		}
		phone.show();
		Result result = phone.runUntil(Result.class, 60000);
		Intent intent = result.getIntent();
		ArrayList<Integer> cuts = intent.getIntegerArrayListExtra(Const.EXT_LIST_CUT);
		System.out.println("cuts " + cuts + " scores " + intent.getIntegerArrayListExtra(Const.EXT_LIST_SCORE));
		assertEquals(1, cuts.size());
		assertTrue(cuts.get(0) > 0);
		phone.run(5000);
		phone.show();
		phone.close();
	}
}
