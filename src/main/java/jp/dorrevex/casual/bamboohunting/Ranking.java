/*
 * Shows the ranking screen and loads it on a background thread. The stored unique id is used, or
 * when it is empty a new one is fetched from RankingView and saved first. The ranking then loads
 * with that id and the stored high score, which defaults to 0. If fetching the id throws, the
 * thread returns and nothing loads. The return button finishes the activity.
 */
package jp.dorrevex.casual.bamboohunting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import jp.dorrevex.Util;
import jp.dorrevex.game.RankingView;

public class Ranking extends Activity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking);

		initEvent();

		new Thread() {
			@Override
			public void run() {
				RankingView rankingView = (RankingView) findViewById(R.id.ranking);
				SharedPreferences sp = getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE);
				String id = sp.getString(Const.SP_UNIQUE_ID, "");
				if (Util.isEmpty(id)) {
					try {
						id = rankingView.getNewId();
					} catch (Exception e) {
						// Nothing is saved here, so the next open tries to fetch an id again.
						return;
					}
					SharedPreferences.Editor edit = sp.edit();
					edit.putString(Const.SP_UNIQUE_ID, id);
					// commit writes synchronously, which is acceptable because this runs off the
					// UI thread.
					edit.commit();
				}
				int hiScore = sp.getInt(Const.SP_HISCORE, 0);
				rankingView.load(id, 0, hiScore, "");
			}
		}.start();
	}

	/**
	 * イベント初期化
	 */
	private void initEvent() {
		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ranking.this.finish();
			}
		});
	}
}
