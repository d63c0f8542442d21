/*
 * Opens Result directly after seeding a high score of 500 and two challenges, passing a score, a
 * level and two parallel lists of cuts and points per row. The tests wait while Phone steps the
 * looper: first for the challenge count to reach 3, then for views to turn visible. Then they tap
 * buttons and check where the app goes.
 */
package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen, with its list, icons and big banner. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
	private final Phone phone = new Phone();

	@After
	public void leave() {
		phone.close();
	}

	private Result result(int score) {
		Phone.data().edit().putInt(Const.SP_HISCORE, 500).putInt(Const.SP_CHALLENGE_COUNT, 2).commit();
		((Globals) RuntimeEnvironment.getApplication()).createSetting(RuntimeEnvironment.getApplication());
		// For 700 the rows get points 650 and 50 and cuts 5 and 3, which texts() later prints as
		// 1st, 5, 650pts, 2nd, 3, 50pts.
		Intent intent = new Intent().putExtra(Const.EXT_SCORE, score).putExtra(Const.EXT_LEVEL, 1)
				.putExtra(Const.EXT_LIST_CUT, new ArrayList<>(Arrays.asList(5, 3)))
				.putExtra(Const.EXT_LIST_SCORE, new ArrayList<>(Arrays.asList(score - 50, 50)));
		return phone.open(Result.class, intent);
	}

	/** A new high score is stored; the list and icons at 4 s, the big banner at 9 s; Retry plays again. */
	@Test
	public void showsTheResultThenTheListThenTheBanner() {
		Result result = result(700);
		// The count going from 2 to 3 is the wait's sign that Result has written its preferences,
		// so the high score check after it does not run early.
		phone.waitFor(() -> Phone.data().getInt(Const.SP_CHALLENGE_COUNT, 0) == 3, 5000);
		assertEquals(700, Phone.data().getInt(Const.SP_HISCORE, 0));
		assertEquals(3, Phone.data().getInt(Const.SP_CHALLENGE_COUNT, 0));
		assertEquals(View.GONE, result.findViewById(R.id.adView).getVisibility());
		phone.waitFor(() -> result.findViewById(R.id.adView).getVisibility() == View.VISIBLE, 10000);
		phone.run(1000);
		String texts = phone.texts();
		// texts() walks visible TextViews depth-first, one per line, so each row's rank, cuts and
		// points come out consecutively.
		assertTrue(texts, texts.contains("1st\n5\n650pts\n2nd\n3\n50pts"));
		assertTrue(texts, texts.contains("Moon Rabbit"));
		View big = result.findViewById(R.id.bigAdLayout);
		assertEquals(View.GONE, big.getVisibility());
		phone.waitFor(() -> big.getVisibility() == View.VISIBLE, 15000);
		WebView page = (WebView) ((ViewGroup) result.findViewById(R.id.bigBanner)).getChildAt(0);
		assertEquals("http://appli.example/appli_ad/big.html", shadowOf(page).getLastLoadedUrl());
		phone.show();
		phone.click(result.findViewById(R.id.btAdClose));
		assertEquals(View.GONE, big.getVisibility());
		phone.click(result.findViewById(R.id.btOther));
		// Phone records intents that leave the app's package in external, in order, so Other's is
		// the first.
		assertEquals("http://adserver.example/appli_ad/apps/apps.php?from=result", phone.external.get(0).getDataString());
		phone.click(result.findViewById(R.id.btRetry));
		assertTrue(result.isFinishing());
		phone.runUntil(Game.class, 500);
	}

	/** A lower score keeps the high score; offline, Other says so; Title closes the screen. */
	@Test
	public void keepsAHigherHighScore() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the device offline for this test.
		shadowOf(cm).setActiveNetworkInfo(null);
		Result result = result(300);
		phone.waitFor(() -> Phone.data().getInt(Const.SP_CHALLENGE_COUNT, 0) == 3, 5000);
		assertEquals(500, Phone.data().getInt(Const.SP_HISCORE, 0));
		assertEquals(3, Phone.data().getInt(Const.SP_CHALLENGE_COUNT, 0));
		phone.click(result.findViewById(R.id.btOther));
		// Looks among the top screen's showing AlertDialogs for one with this exact message.
		assertNotNull(phone.dialog(result.getString(R.string.msg_connect_faild)));
		phone.dialog().dismiss();
		phone.click(result.findViewById(R.id.btTitle));
		assertTrue(result.isFinishing());
	}
}
