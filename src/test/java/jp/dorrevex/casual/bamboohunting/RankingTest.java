package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.dorrevex.game.RankingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The ranking screen and RankingView's own mode, against the ranking stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private final Phone phone = new Phone();

	@After
	public void leave() {
		phone.close();
	}

	/** Another player's score, as their phone posts it. */
	private static void rival(String id, int score) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL("http://ranking-host.example/i/script/ranking.php").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("c=android&id=" + id + "&a=bamboohunting&t=0&sc=" + score + "&sc2=-1&n=1").getBytes(StandardCharsets.UTF_8));
		}
		post.getInputStream().readAllBytes();
	}

	@Test
	public void getsAnIdOnceAndShowsTheRank() throws Exception {
		rival("rival-" + System.nanoTime(), 1000000);
		Phone.data().edit().putInt(Const.SP_HISCORE, 999999).commit();
		Ranking ranking = phone.open(Ranking.class, null);
		phone.waitFor(() -> phone.texts().contains("Rank："), 5000);
		String id = Phone.data().getString(Const.SP_UNIQUE_ID, "");
		assertFalse(id.isEmpty());
		String texts = phone.texts();
		assertTrue(texts, texts.contains("Rank：2th"));
		assertTrue(texts, texts.contains("High Score：999999pt"));
		ListView list = (ListView) ((RankingView) ranking.findViewById(R.id.ranking)).getChildAt(1);
		int rows = list.getAdapter().getCount();
		assertTrue(rows >= 2);
		phone.show();
		phone.click(ranking.findViewById(R.id.btnReturn));
		assertTrue(ranking.isFinishing());

		ranking = phone.open(Ranking.class, null);
		phone.waitFor(() -> phone.texts().contains("Rank："), 5000);
		assertEquals(id, Phone.data().getString(Const.SP_UNIQUE_ID, ""));
		list = (ListView) ((RankingView) ranking.findViewById(R.id.ranking)).getChildAt(1);
		assertEquals(rows, list.getAdapter().getCount());
	}

	/** A test layout (src/test/res) holding only a RankingView with those attributes. */
	private RankingView ownMode(String layout) {
		Main main = phone.open(Main.class, null);
		return (RankingView) LayoutInflater.from(main)
				.inflate(main.getResources().getIdentifier(layout, "layout", main.getPackageName()), null);
	}

	/** From its layout attributes alone it gets and stores an id, sends the score and shows the rank. */
	@Test
	public void sendsByItselfFromItsAttributes() {
		Phone.data().edit().putInt("best", 7).commit();
		RankingView view = ownMode("ranking_own");
		android.widget.TextView rankText = (android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
				view.getChildAt(0)).getChildAt(2)).getChildAt(0);
		phone.waitFor(() -> rankText.getText().length() > 0, 5000);
		assertFalse(Phone.data().getString("myId", "").isEmpty());
		String rank = rankText.getText().toString();
		assertTrue(rank, rank.matches("Rank：\\d+ place"));
	}

	/** A load asked on the UI thread while one runs waits its turn off that thread; info keeps its kanji. */
	@Test
	public void aSecondLoadOnTheUiThreadWaitsItsTurn() {
		RankingView view = ownMode("ranking_no_app");
		view.setAppId("bamboohunting");
		String id = "kaguya-" + System.nanoTime();
		AtomicBoolean returned = new AtomicBoolean();
		// Frees a UI thread stuck waiting, so that the test ends (and fails on the time).
		new Thread(() -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			if (!returned.get()) {
				ReflectionHelpers.setField(view, "isLoading", false);
			}
		}).start();
		long start = System.nanoTime();
		view.load(id, 0, 5, "竹取");
		view.load(id, 0, 6, "竹取");
		returned.set(true);
		assertTrue(System.nanoTime() - start < 1_000_000_000L);
		ListView list = (ListView) view.getChildAt(1);
		phone.waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				RankingView.Score row = (RankingView.Score) list.getAdapter().getItem(i);
				if (row.getScore().startsWith("6 ") && "竹取".equals(row.getInfo())) {
					return true;
				}
			}
			return false;
		}, 5000);
	}

	/** Without an app id no id can be had: nothing is stored. */
	@Test
	public void storesNothingWithoutAnId() {
		ownMode("ranking_no_app");
		phone.run(1000);
		assertEquals("", Phone.data().getString("myId", ""));
	}
}
