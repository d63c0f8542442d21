package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app launched as a user launches it, with nothing pressed. It goes Splash,
 * Opening (first launch) to the end of its story, then the title screen, printing each screen
 * and saving its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchesLikeAPhone() {
		Phone phone = new Phone().launch();
		phone.runUntil(Opening.class, 3000);
		Main main = phone.runUntil(Main.class, 120000);
		phone.run(5000);
		phone.show();
		assertTrue(phone.texts().contains("High Score: 0 pts"));
		phone.close();
	}
}
