package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The title screen: settings and labels, switches, share, exit and review. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private static final String MESSAGE = "竹が伸びる前に斬れ! Bamboo grows faster tonight!";
	private final Phone phone = new Phone();

	@After
	public void leave() {
		phone.close();
	}

	private Main title() {
		Main main = phone.open(Main.class, null);
		phone.waitForLoading();
		phone.run(1000);
		return main;
	}

	/** Stored scores in the labels, and the settings fill the screen once loaded. */
	@Test
	public void showsStoredScoresAndTheServerSettings() {
		Phone.data().edit().putInt(Const.SP_HISCORE, 120).putInt(Const.SP_CHALLENGE_COUNT, 3).commit();
		Main main = title();
		String texts = phone.texts();
		assertTrue(texts, texts.contains("High Score: 120 pts"));
		assertTrue(texts, texts.contains("Challenges: 3 times"));
		// Two self icons (installed and too-new apps left out), the gamefeat and the zentemex view.
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.viewHomeIconBanners)).getChildCount());
		assertTrue(texts, texts.contains("Moon Rabbit") && texts.contains("Fireflies"));
		assertTrue(shadowOf((WebView) main.findViewById(R.id.selfApps)).getLastLoadedUrl().endsWith("&src=bamboohunting"));
		// Only the message within its dates is shown, with OK for its link.
		AlertDialog message = phone.dialog(MESSAGE);
		assertEquals(1, phone.dialogs().size());
		assertEquals(View.VISIBLE, message.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		phone.press(message, AlertDialog.BUTTON_NEGATIVE);
		assertNull(phone.dialog());
		phone.click(main.findViewById(R.id.btnOther));
		assertEquals("http://adserver.example/appli_ad/apps/apps.php", phone.external.get(0).getDataString());
	}

	/** A message with count 3 is shown on three launches, not on the fourth. */
	@Test
	public void showsACountedMessageAsOftenAsItsCount() {
		int shown = 0;
		for (int i = 0; i < 4; i++) {
			title();
			if (phone.dialog(MESSAGE) != null) {
				shown++;
			}
			phone.close();
		}
		assertEquals(3, shown);
	}

	/** Offline the loading dialog still closes, self-apps hides and Other says so. */
	@Test
	public void fallsBackOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Main main = title();
		assertNull(phone.dialog());
		assertEquals(View.GONE, main.findViewById(R.id.selfApps).getVisibility());
		phone.click(main.findViewById(R.id.btnOther));
		assertNotNull(phone.dialog(main.getString(R.string.msg_connect_faild)));
	}

	/** Each accepted press flips the stored switch and its icon; the game reads them. */
	@Test
	public void switchesSoundAndVibration() {
		Main main = title();
		ImageView sound = (ImageView) main.findViewById(R.id.btnSound);
		ImageView vib = (ImageView) main.findViewById(R.id.btnVib);
		phone.click(sound);
		assertFalse(Phone.data().getBoolean(Const.SP_SOUND, true));
		assertTrue(shows(sound, R.drawable.icon_sound_off));
		// Within BT_WAIT of the last accepted press: ignored.
		phone.click(vib);
		assertTrue(Phone.data().getBoolean(Const.SP_VIB, true));
		phone.run(500);
		phone.click(vib);
		assertFalse(Phone.data().getBoolean(Const.SP_VIB, true));
		assertTrue(shows(vib, R.drawable.icon_vib_off));
		// The button sound plays only with sound on: once, for switching it back on.
		SoundPool pool = ReflectionHelpers.getField(main, "soundPool");
		assertEquals(0, audible(pool));
		phone.run(500);
		phone.click(sound);
		assertEquals(1, audible(pool));
		phone.run(500);
		phone.click(sound);
		phone.run(500);
		phone.click(main.findViewById(R.id.btnStart));
		Game game = phone.runUntil(Game.class, 1000);
		phone.waitFor(() -> game.getTimeline() > 0, 5000);
		assertFalse(game.isSoundPlay());
		assertFalse(game.isVibration());
	}

	private static long audible(SoundPool pool) {
		return shadowOf(pool).getResourcePlaybacks(R.raw.button).stream().filter(p -> p.leftVolume > 0).count();
	}

	private static boolean shows(ImageView view, int drawable) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
	}

	/** Follow me opens the account page; the tweet holds the scores with their units. */
	@Test
	public void sharesTheScores() {
		Phone.data().edit().putInt(Const.SP_HISCORE, 120).putInt(Const.SP_CHALLENGE_COUNT, 3).commit();
		Main main = title();
		phone.click(main.findViewById(R.id.followMe));
		phone.run(500);
		phone.click(main.findViewById(R.id.btnTwitter));
		assertEquals("http://twitter.com/sample_account", phone.external.get(0).getDataString());
		String tweet = phone.external.get(1).getDataString();
		assertTrue(tweet, tweet.startsWith("http://twitter.com/intent/tweet?text=%5BHigh+Score%3A120pts%5D%5BChallenges%3A3times%5DBamboo+Hunting"));
	}

	/** End and Back ask; No stays, Yes finishes. */
	@Test
	public void asksBeforeQuitting() {
		Main main = title();
		phone.click(main.findViewById(R.id.btnEnd));
		String exit = main.getString(R.string.msg_exit);
		phone.press(phone.dialog(exit), AlertDialog.BUTTON_NEGATIVE);
		assertNull(phone.dialog(exit));
		assertFalse(main.isFinishing());
		phone.key(KeyEvent.KEYCODE_BACK);
		phone.press(phone.dialog(exit), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	/** The fifth launch asks for a review; later and never are remembered. */
	@Test
	public void asksForAReviewOnTheFifthLaunch() {
		Phone.data().edit().putInt(Const.SP_LAUNCH_COUNT, 3).commit();
		title();
		assertEquals(4, Phone.data().getInt(Const.SP_LAUNCH_COUNT, 0));
		phone.close();
		title();
		String ask = jp.dorrevex.Const.MSG_REVIEW.toString();
		phone.press(phone.dialog(ask), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, Phone.data().getInt(Const.SP_LAUNCH_COUNT, -1));
		phone.close();
		Phone.data().edit().putInt(Const.SP_LAUNCH_COUNT, 4).commit();
		title();
		phone.press(phone.dialog(ask), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Phone.data().getBoolean(Const.SP_REVIEW_WROTE, false));
	}
}
