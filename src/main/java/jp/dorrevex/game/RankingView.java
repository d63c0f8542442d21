/*
 * Shows an online score ranking: a header with the title, the score type, the user's rank and high
 * scores, above a list of ranked rows. load() posts the user's score to the ranking server, reads
 * back the user's rank, then fetches the slash-separated ranking lines and turns them into Score
 * objects for a ScoreAdapter. Labels, colors and the app id come from XML attributes (resolved by
 * getAttribute) or from the public setters, and are kept in fields that the header and rows read
 * when they are filled. The isLoading flag lets only one load run at a time: it is set before the
 * progress dialog opens and cleared in onPostExecute once the header and list are filled. When the
 * sp_name, sp_unique_id and sp_score attributes are all given, inflation starts a thread that
 * reads the score from SharedPreferences and calls load itself.
 */
package jp.dorrevex.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.dorrevex.Const;
import jp.dorrevex.UIHandler;
import jp.dorrevex.Util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

public class RankingView extends LinearLayout {

	/**
	 * Attribute names, the same strings that initAttributes passes as literals to getAttribute.
	 */
	public static final String APP_ID = "app_id";
	public static final String APP_NAME = "app_name";
	public static final String HEAD_BACKGROUND = "head_background";
	public static final String HEAD_FOREGROUND = "head_foreground";
	public static final String LIST_BACKGROUND = "list_background";
	public static final String LIST_CURRENT_BACKGROUND = "list_current_background";
	public static final String LIST_CURRENT_FOREGROUND = "list_current_foreground";
	public static final String LIST_LINE1_BACKGROUND = "list_line1_background";
	public static final String LIST_LINE1_FOREGROUND = "list_line1_foreground";
	public static final String LIST_LINE2_BACKGROUND = "list_line2_background";
	public static final String LIST_LINE2_FOREGROUND = "list_line2_foreground";
	public static final String RANK_TITLE = "rank_title";
	public static final String RANK_UNIT = "rank_unit";
	public static final String SCORE2_TITLE = "score2_title";
	public static final String SCORE2_UNIT = "score2_unit";
	public static final String SCORE_TITLE = "score_title";
	public static final String SCORE_UNIT = "score_unit";
	public static final String SP_INFO = "sp_info";
	public static final String SP_NAME = "sp_name";
	public static final String SP_SCORE = "sp_score";
	public static final String SP_SCORE2 = "sp_score2";
	public static final String SP_UNIQUE_ID = "sp_unique_id";
	public static final String TYPE_NAMES = "type_names";
	public static final String USE_SCORE2 = "use_score2";

	/**
	 * The app id is appended to GETID_URL by getNewId; both requests in createList are posted to
	 * RANKING_URL.
	 */
	private static final String GETID_URL = "http://ranking-host.example/i/script/getid.php?a=";
	private static final String RANKING_URL = "http://ranking-host.example/i/script/ranking.php";

	private static final String TITLE_JP = "ランキング";
	private static final String TITLE_EN = "Ranking";

	// ヘッダ部分
	private LinearLayout header;
	private TextView titleText;// アプリ＋ランキング表記
	private TextView subTitleText;// スコアタイトル
	private TextView rankText;// ランク表示
	private TextView hiscoreText;// ハイスコア表示
	private TextView hiscore2Text;// ハイスコア2表示
	// リスト部分
	private ListView listView;

	/**
	 * Default row colors, read by ScoreAdapter.getView each time a row is bound, so a later change
	 * shows on rows bound after it.
	 */
	private int backCurrentColor = Color.parseColor("#fe9811");
	private int backLineColor1 = Color.parseColor("#586b7b");
	private int backLineColor2 = Color.parseColor("#798e9c");
	private int foreCurrentColor = Color.parseColor("#222222");
	private int foreLineColor1 = Color.parseColor("#dfe4e8");
	private int foreLineColor2 = Color.parseColor("#dfe4e8");

	/**
	 * Header and row labels, filled by init from the default locale and replaceable through
	 * attributes or setters before the next load.
	 */
	private String titleRank;
	private String unitRank;
	private String titleScore;
	private String unitScore;
	private String titleScore2;
	private String unitScore2;

	/**
	 * Read by init, by onPostExecute and by ScoreListView.setScore to show or hide every score2
	 * view.
	 */
	private boolean isUseScore2 = true;

	private String appId;
	/**
	 * Set by createList on the background thread; -1 means the score was not ranked or the send
	 * failed. getView highlights list position rank - 1.
	 */
	private int rank;// ログインユーザーの順位
	/**
	 * Replaced with a new adapter on every load, built in doInBackground and attached in
	 * onPostExecute.
	 */
	private ScoreAdapter adapter;
	private ProgressDialog progressDialog;
	private WebView webView;
	/**
	 * Indexed by the rankingType passed to load to pick the subtitle.
	 */
	private String[] subTitles;

	/**
	 * Volatile so the polling loop in load sees onPostExecute clear it on another thread.
	 */
	private volatile boolean isLoading;
	/** The WebView's user agent, read on the UI thread for createList's requests. */
	private String userAgent;
	/**
	 * Used by each Score constructor to format the row timestamp.
	 */
	private SimpleDateFormat writeFormat;

	/**
	 * Without attributes nothing sets the app id, so setAppId must be called before load or
	 * getNewId.
	 */
	public RankingView(Context context) {
		super(context);
		init();
	}

	public RankingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init must run first because initAttributes colors the header and list views that init
		// creates.
		init();
		initAttributes(attrs);
	}

	private void init() {
		setOrientation(VERTICAL);

		// フォーマットの初期化
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			// With a Japanese default locale the date format uses the default locale and the
			// labels are Japanese; any other locale gets English labels and an English-locale
			// format.
			writeFormat = new SimpleDateFormat(Const.DATE_FORMAT.toString());

			titleRank = "順位";
			titleScore = "ハイスコア";
			titleScore2 = "ハイスコア2";

			unitRank = "位";
			unitScore = "pt";
			unitScore2 = "";
		} else {
			writeFormat = new SimpleDateFormat(Const.DATE_FORMAT.toString(), Locale.ENGLISH);

			titleRank = "Rank";
			titleScore = "High Score";
			titleScore2 = "High Score2";

			unitRank = "th";
			unitScore = "pt";
			unitScore2 = "";
		}

		// Converts 10 dp to pixels; at a density of 2.0 this gives 20 px of header padding.
		int pad = (int) (10f * getResources().getDisplayMetrics().density);

		// ヘッダ部分
		header = new LinearLayout(getContext());
		header.setOrientation(LinearLayout.VERTICAL);
		header.setPadding(pad, pad, pad, pad);
		addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		titleText = new TextView(getContext());
		titleText.setText(getStr(TITLE_JP, TITLE_EN));
		titleText.setTextSize(18);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setGravity(Gravity.CENTER);
		header.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		subTitleText = new TextView(getContext());
		subTitleText.setTextSize(16);
		subTitleText.setGravity(Gravity.CENTER);
		header.addView(subTitleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 順位情報を左右に分けるためのライン
		LinearLayout headerLine = new LinearLayout(getContext());
		headerLine.setOrientation(LinearLayout.HORIZONTAL);
		header.addView(headerLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1: the one params object is shared by rankText and headerRight,
		// so they split headerLine evenly.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1f;

		rankText = new TextView(getContext());
		rankText.setGravity(Gravity.LEFT);
		rankText.setTextSize(16);
		headerLine.addView(rankText, lp);

		LinearLayout headerRight = new LinearLayout(getContext());
		headerRight.setOrientation(LinearLayout.VERTICAL);
		headerLine.addView(headerRight, lp);

		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pushes each score line to the right edge of the right half.
		lp.gravity = Gravity.RIGHT;

		hiscoreText = new TextView(getContext());
		hiscoreText.setGravity(Gravity.RIGHT);
		hiscoreText.setTextSize(16);
		headerRight.addView(hiscoreText, lp);

		hiscore2Text = new TextView(getContext());
		hiscore2Text.setGravity(Gravity.RIGHT);
		hiscore2Text.setTextSize(16);
		headerRight.addView(hiscore2Text, lp);

		// At this point isUseScore2 still has its default, true; later changes take effect in
		// onPostExecute.
		if (isUseScore2) {
			hiscore2Text.setVisibility(View.VISIBLE);
		} else {
			hiscore2Text.setVisibility(View.GONE);
		}

		// リスト
		listView = new ListView(getContext());
		// Zero height with weight 1 makes the list fill whatever height the header leaves.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp2.weight = 1f;
		addView(listView, lp2);
	}

	/**
	 * Reads every supported attribute through getAttribute, which returns "" when one is absent,
	 * so each value is applied only when present. Color strings go through Color.parseColor; a
	 * malformed one throws IllegalArgumentException, which is swallowed, leaving the default.
	 */
	private void initAttributes(AttributeSet attrs) {
		// アプリID(サービス側で発行したもの、変更不可)
		String attr = getAttribute(attrs, "app_id");
		if (!Util.isEmpty(attr)) {
			setAppId(attr);
		}
		// アプリ名
		attr = getAttribute(attrs, "app_name");
		if (!Util.isEmpty(attr)) {
			setAppName(attr);
		}
		// スコアタイトル
		attr = getAttribute(attrs, "type_names");
		if (!Util.isEmpty(attr)) {
			// "Normal, Hard" becomes ["Normal", " Hard"]; onPostExecute trims the entry it shows.
			setTypeNames(attr.split(","));
		}

		// ヘッダの背景色を設定
		attr = getAttribute(attrs, "head_background");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				header.setBackgroundColor(color);
			} catch (IllegalArgumentException e) {
			}
		}

		// ヘッダのテキストの色を設定
		attr = getAttribute(attrs, "head_foreground");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				titleText.setTextColor(color);
				subTitleText.setTextColor(color);
				rankText.setTextColor(color);
				hiscoreText.setTextColor(color);
				hiscore2Text.setTextColor(color);

			} catch (IllegalArgumentException e) {
			}
		}

		// ランキングの背景色を設定
		attr = getAttribute(attrs, "list_background");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				listView.setBackgroundColor(color);
			} catch (IllegalArgumentException e) {
			}
		}

		// ランキングの自分のスコアの背景色を設定
		attr = getAttribute(attrs, "list_current_background");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				// Only stored: rows pick the color up when getView next binds them.
				backCurrentColor = color;
			} catch (IllegalArgumentException e) {
			}
		}

		// ランキングの一行ごとの背景色を設定
		attr = getAttribute(attrs, "list_line1_background");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				backLineColor1 = color;
			} catch (IllegalArgumentException e) {
			}
		}

		// ランキングの一行ごとの背景色を設定
		attr = getAttribute(attrs, "list_line2_background");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				backLineColor2 = color;
			} catch (IllegalArgumentException e) {
			}
		}

		// ランキングの自分のスコアの文字の色を設定
		attr = getAttribute(attrs, "list_current_foreground");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				foreCurrentColor = color;
			} catch (IllegalArgumentException e) {
			}
		}

		// ランキングの一行ごとの文字の色を設定
		attr = getAttribute(attrs, "list_line1_foreground");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				foreLineColor1 = color;
			} catch (IllegalArgumentException e) {
			}
		}

		// ランキングの一行ごとの文字の色を設定
		attr = getAttribute(attrs, "list_line2_foreground");
		if (!Util.isEmpty(attr)) {
			try {
				int color = Color.parseColor(attr);
				foreLineColor2 = color;
			} catch (IllegalArgumentException e) {
			}
		}

		// 順位のテキスト
		attr = getAttribute(attrs, "rank_title");
		if (!Util.isEmpty(attr)) {
			setTitleRank(attr);
		}

		// 順位の単位
		attr = getAttribute(attrs, "rank_unit");
		if (!Util.isEmpty(attr)) {
			setUnitRank(attr);
		}

		// スコアのテキスト
		attr = getAttribute(attrs, "score_title");
		if (!Util.isEmpty(attr)) {
			setTitleScore(attr);
		}

		// スコアの単位
		attr = getAttribute(attrs, "score_unit");
		if (!Util.isEmpty(attr)) {
			setUnitScore(attr);
		}

		// スコア2のテキスト
		attr = getAttribute(attrs, "score2_title");
		if (!Util.isEmpty(attr)) {
			setTitleScore2(attr);
		}

		// スコア2の単位
		attr = getAttribute(attrs, "score2_unit");
		if (!Util.isEmpty(attr)) {
			setUnitScore2(attr);
		}

		// スコア2を使うか
		attr = getAttribute(attrs, "use_score2");
		if (!Util.isEmpty(attr)) {
			try {
				// Boolean.parseBoolean gives true only for "true" in any case, so a value such as
				// "yes" turns score2 off.
				boolean use = Boolean.parseBoolean(attr);
				setUseScore2(use);
			} catch (Exception e) {
			}
		}

		// 送信自動
		final String spName = getAttribute(attrs, "sp_name");
		final String spUniqueId = getAttribute(attrs, "sp_unique_id");
		final String spScore = getAttribute(attrs, "sp_score");
		final String spScore2 = getAttribute(attrs, "sp_score2");
		final String spInfo = getAttribute(attrs, "sp_info");

		if (!Util.isEmpty(spName) && !Util.isEmpty(spUniqueId) && !Util.isEmpty(spScore)) {
			// Runs off the calling thread because getNewId does network I/O and load may wait for
			// an earlier load.
			new Thread() {
				@Override
				public void run() {
					SharedPreferences sp = getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);

					// A missing or empty stored id triggers a new one from the server; if that
					// request throws, the thread ends without loading.
					String uniqueId = sp.getString(spUniqueId, "");
					if (Util.isEmpty(uniqueId)) {
						try {
							uniqueId = getNewId();
						} catch (Exception e) {
							return;
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(spUniqueId, uniqueId);
						// Saving the id means later inflations reuse it instead of asking the
						// server again.
						editor.commit();
					}

					// Automatic sends always use ranking type 0, so subTitles[0] is shown.
					int type = 0;
					// A missing score key sends 0.
					int score = sp.getInt(spScore, 0);
					String info = sp.getString(spInfo, "");
					// Without an sp_score2 key the four-argument load is used, which also hides
					// score2.
					if (Util.isEmpty(spScore2)) {
						load(uniqueId, type, score, info);
					} else {
						int score2 = sp.getInt(spScore2, 0);
						load(uniqueId, type, score, score2, info);
					}
				}
			}.start();
		}
	}

	/**
	 * アプリの名前を設定
	 *
	 * @param appName
	 */
	public void setAppName(String appName) {
		// Prefixes the localized title, for example "Foo Ranking" for the app name "Foo".
		titleText.setText(appName + " " + getStr(TITLE_JP, TITLE_EN));
	}

	/**
	 * スコア種類名の一覧
	 *
	 * @param typeNames
	 */
	public void setTypeNames(String[] typeNames) {
		subTitles = typeNames;
	}

	/**
	 * ヘッダーの表示色を設定
	 *
	 * @param backgroundColor
	 * @param foregroundColor
	 */
	public void setHeaderColor(final int backgroundColor, final int foregroundColor) {
		// Applies the colors through a UIHandler post, whereas the list color setters mostly just
		// store fields.
		new UIHandler() {
			@Override
			public void run() {
				header.setBackgroundColor(backgroundColor);
				titleText.setTextColor(foregroundColor);
				subTitleText.setTextColor(foregroundColor);
				rankText.setTextColor(foregroundColor);
				hiscoreText.setTextColor(foregroundColor);
				hiscore2Text.setTextColor(foregroundColor);
			}
		}.post();
	}

	/**
	 * ランキングの表示背景色を設定
	 *
	 * @param backgroundColor
	 * @param currentColor
	 * @param lineColor1
	 * @param lineColor2
	 */
	public void setListBackgroundColor(final int backgroundColor, int currentColor, int lineColor1, int lineColor2) {
		// Row colors are stored for the next bind; only the list background is applied directly
		// through the post.
		backCurrentColor = currentColor;
		backLineColor1 = lineColor1;
		backLineColor2 = lineColor2;
		new UIHandler() {
			@Override
			public void run() {
				listView.setBackgroundColor(backgroundColor);
			}
		}.post();
	}

	/**
	 * ランキングの表示文字色を設定
	 *
	 * @param currentColor
	 * @param lineColor1
	 * @param lineColor2
	 */
	public void setListForegroundColor(int currentColor, int lineColor1, int lineColor2) {
		// Only stored; rows already on screen keep their colors until they are bound again.
		foreCurrentColor = currentColor;
		foreLineColor1 = lineColor1;
		foreLineColor2 = lineColor2;
	}

	/**
	 * 新たにアプリごとのユーザーIDを取得する
	 *
	 * @return ユーザーID
	 * @throws MalformedURLException
	 * @throws Resources.NotFoundException
	 * @throws IOException
	 */
	public String getNewId() throws MalformedURLException, Resources.NotFoundException, IOException {
		// An empty app id throws before any request is made.
		if (Util.isEmpty(appId)) {
			throw new NullPointerException();
		}
		// The response body, read with the Shift-JIS charset name, is returned as the user id.
		return Util.readHttpString(GETID_URL + appId, "Shift-JIS");
	}

	/**
	 * ハイスコア1のみのランキングを読み込み
	 *
	 * @param userId
	 * @param rankingType
	 * @param score
	 * @param info
	 */
	public void load(String userId, int rankingType, int score, String info) {
		// Turns score2 off so the header and rows hide it, and sends -1 as sc2.
		setUseScore2(false);
		load(userId, rankingType, score, -1, info);
	}

	/**
	 * 指定したスコアを送信し、ランキングを取得、表示する
	 *
	 * @param userId
	 * @param rankingType
	 * @param score
	 * @param score2
	 * @param info
	 */
	public void load(final String userId, final int rankingType, final int score, final int score2, final String info) {
		// The app id is sent with both ranking requests, so an empty id throws before anything
		// starts.
		if (Util.isEmpty(appId)) {
			throw new NullPointerException();
		}
		// ロード中なら待つ (on a worker thread when called on the UI thread, which the load needs)
		if (isLoading && Looper.myLooper() == Looper.getMainLooper()) {
			// The retry thread re-enters load from the start and waits there instead of on the
			// main looper.
			new Thread() {
				@Override
				public void run() {
					load(userId, rankingType, score, score2, info);
				}
			}.start();
			return;
		}
		// Holding the lock while polling every 10 ms means only one waiting caller at a time can
		// claim isLoading once onPostExecute clears it. Interrupts are ignored and polling
		// continues.
		synchronized (this) {
			while (isLoading) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			isLoading = true;
		}

		// The dialog and WebView are created inside the post, and userAgent is read before the
		// task starts, so createList sees it.
		new UIHandler() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(getContext());
				progressDialog.setMessage(Const.MSG_RANKING_CONNECT.toString());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();

				webView = new WebView(getContext());
				userAgent = webView.getSettings().getUserAgentString();

				new AsyncTask<Void, Object, Void>() {
					@Override
					protected Void doInBackground(Void... unused) {
						// createList also sets the rank field, which onPostExecute reads below.
						final List<Score> dataList = createList(userId, rankingType, score, score2, info);

						adapter = new ScoreAdapter(getContext());
						adapter.setScores(dataList);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (subTitles != null) {
							// trim drops spaces left from a comma list such as "Normal, Hard".
							subTitleText.setText(subTitles[rankingType].trim());
						}

						listView.setAdapter(adapter);
						// With rank 3 and the English labels this reads "Rank：3th"; an unranked
						// send shows -1.
						rankText.setText(titleRank + "：" + rank + unitRank);
						// The header shows the score passed to load, not a value returned by the
						// server.
						hiscoreText.setText(titleScore + "：" + score + unitScore);
						hiscore2Text.setText(titleScore2 + "：" + score2 + unitScore2);
						if (isUseScore2) {
							hiscore2Text.setVisibility(View.VISIBLE);
						} else {
							hiscore2Text.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();

						// isLoading is cleared last, after the views are filled, which releases
						// any load that is waiting.
						progressDialog.dismiss();
						progressDialog = null;
						isLoading = false;
					}
				}.execute();
			}
		}.post();
	}

	/**
	 * 順位のタイトルを設定、デフォルトは「順位」または「Rank」
	 *
	 * @param title
	 */
	public void setTitleRank(String title) {
		// Like the other label setters, only stores the text; the header uses it at the next
		// onPostExecute.
		titleRank = title;
	}

	/**
	 * スコアのタイトルを設定、デフォルトは「ハイスコア」または「High Score」
	 *
	 * @param title
	 */
	public void setTitleScore(String title) {
		titleScore = title;
	}

	/**
	 * スコア2のタイトルを設定、デフォルトは「ハイスコア2」または「High Score2」
	 *
	 * @param title
	 */
	public void setTitleScore2(String title) {
		titleScore2 = title;
	}

	/**
	 * 順位の単位を設定、デフォルトは「位」または「th」
	 *
	 * @param unit
	 */
	public void setUnitRank(String unit) {
		// Score.getRank reads the unit each time a row is bound, so the change reaches rows bound
		// after it.
		unitRank = unit;
	}

	/**
	 * スコアの単位を設定、デフォルトは「pt」
	 *
	 * @param unit
	 */
	public void setUnitScore(String unit) {
		unitScore = unit;
	}

	/**
	 * スコア2の単位を設定、デフォルトは「」
	 *
	 * @param unit
	 */
	public void setUnitScore2(String unit) {
		unitScore2 = unit;
	}

	/**
	 * スコア2を使うかを設定、デフォルトは true
	 *
	 * @param use
	 */
	public void setUseScore2(boolean use) {
		// Takes effect at the next onPostExecute and on each row bind, not immediately.
		isUseScore2 = use;
	}

	/**
	 * アプリIDを設定
	 *
	 * @param appId
	 */
	public void setAppId(String appId) {
		// Must be set before load or getNewId, which both check it.
		this.appId = appId;
	}

	/**
	 * スコアリストを受信して作成
	 *
	 * @param rankingType
	 *            通常 0
	 * @param userScore
	 *            スコア
	 * @param userInfo
	 *            任意で登録したい追加情報
	 */
	private List<Score> createList(String userId, int rankingType, int userScore, int userScore2, String userInfo) {

		/*** 通常スコア送信 ***/

		// HttpClient
		final HttpClient httpclient = new DefaultHttpClient();
		// Sends the WebView user agent captured in load. The same client and HttpPost are reused
		// for both requests below.
		httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

		// HttpPost
		final HttpPost httppost = new HttpPost(RANKING_URL);

		// Post Data
		final List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// First request: sends the score as a UTF-8 form. The reply is split on "/", and its first
		// field is the user's rank.
		nameValuePair.add(new BasicNameValuePair("c", "android"));
		nameValuePair.add(new BasicNameValuePair("id", userId));
		nameValuePair.add(new BasicNameValuePair("a", appId));
		nameValuePair.add(new BasicNameValuePair("t", String.valueOf(rankingType)));
		nameValuePair.add(new BasicNameValuePair("sc", String.valueOf(userScore)));
		nameValuePair.add(new BasicNameValuePair("sc2", String.valueOf(userScore2)));
		nameValuePair.add(new BasicNameValuePair("n", "1"));

		if (!Util.isEmpty(userInfo)) {
			nameValuePair.add(new BasicNameValuePair("info", userInfo));
		}

		String retStr = null;
		try {
			// Post Dataをセット
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

			// Post送信
			HttpResponse response = httpclient.execute(httppost);

			// 受信したデータを取得する
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			response.getEntity().writeTo(baos);
			// Decoded with the platform default charset, unlike the Shift-JIS list below.
			retStr = baos.toString();
			String[] params = retStr.split("/");

			// "3/..." gives rank 3; a reply with no "/" at all means not ranked and gives -1.
			if (params.length == 1) {
				rank = -1;// ランキング外
			} else {
				rank = Integer.parseInt(params[0].trim());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// A non-numeric first field, such as "abc/x", is treated as not ranked.
			rank = -1;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			rank = -1;
		} catch (IOException e) {
			e.printStackTrace();
			// Not sent: no rank and no list, as for an unranked score.
			rank = -1;
		}

		List<Score> dataList = null;
		// When not ranked, the list request is skipped and an empty list is returned, so the list
		// shows no rows.
		if (rank == -1) {
			dataList = new ArrayList<Score>();
			return dataList;
		}

		/*** スコアリスト受信 ***/

		final List<NameValuePair> nameValuePair2 = new ArrayList<NameValuePair>();
		// Second request: asks for the ranking list of this app and type, using the same user id.
		nameValuePair2.add(new BasicNameValuePair("m", "1"));
		nameValuePair2.add(new BasicNameValuePair("id", userId));
		nameValuePair2.add(new BasicNameValuePair("a", appId));
		nameValuePair2.add(new BasicNameValuePair("t", String.valueOf(rankingType)));

		retStr = null;
		try {
			// Post Dataをセット
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair2));
			// Post実行
			HttpResponse response = httpclient.execute(httppost);
			// 受信したデータを取得する
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			response.getEntity().writeTo(baos);
			// The list bytes are decoded as Shift-JIS.
			retStr = new String(baos.toByteArray(), "Shift-JIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// retStr stays null when the list request throws, giving an empty list.
		if (retStr == null) {
			dataList = new ArrayList<Score>();
			return dataList;
		}

		dataList = new ArrayList<Score>();
		// Each line holds rank/score/year/month/day/hour/minute/field7/model, then optionally
		// /info and /score2; field 7 is not read. Lines with fewer than nine fields are skipped.
		String[] lines = retStr.split("\n");

		for (int i = 0; i < lines.length; i++) {
			String[] params = lines[i].split("/");
			if (params.length < 9) {
				continue;
			}
			try {
				int r = Integer.parseInt(params[0]);
				int s = Integer.parseInt(params[1]);
				int year = Integer.parseInt(params[2]);
				int month = Integer.parseInt(params[3]);
				int day = Integer.parseInt(params[4]);
				int hour = Integer.parseInt(params[5]);
				int min = Integer.parseInt(params[6]);
				String model = params[8];
				String info = "";
				// info sits at index 9 and score2 at index 10. Trimming score2 removes trailing
				// whitespace, such as a carriage return left by splitting on "\n".
				if (9 < params.length) {
					info = params[9];
				}
				int sc2 = 0;
				if (10 < params.length) {
					sc2 = Integer.parseInt(params[10].trim());
				}
				dataList.add(new Score(r, s, sc2, year, month, day, hour, min, model, info));
			} catch (NumberFormatException e) {
				// A bad number drops only that line; the other lines are still added.
				e.printStackTrace();
			}
		}
		return dataList;
	}

	private String getStr(String jp, String en) {
		// Returns the English text unless Util.isJapan() is true.
		if (!Util.isJapan()) {
			return en;
		}
		return jp;
	}

	/**
	 * Inner class, so each row reads the outer writeFormat and unit fields.
	 */
	public class Score {
		private int rank;
		private int score;
		private int score2;
		private String date;
		private String terminal;

		private String info;

		public Score(int rank, int score, int score2, int year, int month, int day, int hour, int min,
				String terminal, String info) {
			this.rank = rank;
			this.score = score;
			this.score2 = score2;
			// The calendar starts at the current time, so seconds and milliseconds are not reset.
			// The month is made zero-based: a received month 4 becomes index 3, April.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			// The date is formatted once, when the object is built.
			this.date = writeFormat.format(cal.getTime());
			this.terminal = "(" + terminal + ")";
			this.info = info;
		}

		public String getRank() {
			// The unit is read at call time; with rank 2 and unit "位" this returns "2 位".
			return rank + " " + unitRank;
		}

		public String getScore() {
			return score + " " + unitScore;
		}

		public String getScore2() {
			return score2 + " " + unitScore2;
		}

		public String getDate() {
			return date;
		}

		public String getTerminal() {
			return terminal;
		}

		public String getInfo() {
			return info;
		}
	}

	/**
	 * ランキングに表示するスコアリストをもとに、リスト用のViewを合成
	 *
	 */
	public class ScoreAdapter extends BaseAdapter {

		private Context context;
		private List<Score> scores;

		public ScoreAdapter(Context context) {
			this.context = context;
		}

		public void setScores(List<Score> scores) {
			this.scores = scores;
		}

		@Override
		public int getCount() {
			// With no list set, one blank row is shown. After a load a list is always set, and an
			// empty list shows nothing.
			return scores == null ? 1 : scores.size();
		}

		@Override
		public Object getItem(int position) {
			return scores == null ? null : scores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return scores == null ? 0 : position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled row views are reused only when a list is set.
			ScoreListView scoreListView = (ScoreListView) v;
			if (scores == null) {
				scoreListView = new ScoreListView(context);

			} else {
				final Score score = scores.get(position);
				if (scoreListView == null) {
					scoreListView = new ScoreListView(context);
				}
				scoreListView.setScore(score);
				// The user's row takes the current colors: rank 3 highlights position 2, and rank
				// -1 matches no position. Other rows alternate, with even positions getting the
				// line1 colors and odd positions the line2 colors.
				if (rank - 1 == position) {
					scoreListView.setBackgroundColor(backCurrentColor);
					scoreListView.setForegroundColor(foreCurrentColor);
				} else if (position % 2 == 0) {
					scoreListView.setBackgroundColor(backLineColor1);
					scoreListView.setForegroundColor(foreLineColor1);
				} else {
					scoreListView.setBackgroundColor(backLineColor2);
					scoreListView.setForegroundColor(foreLineColor2);
				}
			}
			return scoreListView;
		}

		/**
		 * A row holds a fixed 50 dp rank column and a weighted column with the score line, the
		 * info and model line, and the date.
		 */
		private final class ScoreListView extends LinearLayout {
			private TextView txtRank;// 順位
			private TextView txtScore;// スコア
			private TextView txtScore2;// スコア2
			private TextView txtInfo;// 追加情報
			private TextView txtTerminal;// 機種
			private TextView txtDate;// 日付

			public ScoreListView(Context context) {
				super(context);

				setOrientation(HORIZONTAL);

				LinearLayout.LayoutParams lp;

				int hPadding = Util.getDip(10, getContext());
				int vPadding = Util.getDip(5, getContext());

				// 順位の表示
				lp = new LinearLayout.LayoutParams(Util.getDip(50, getContext()), LayoutParams.MATCH_PARENT);
				// Each column gets 10 dp horizontal and 5 dp vertical margins.
				lp.setMargins(hPadding, vPadding, hPadding, vPadding);
				txtRank = createTextView(Gravity.CENTER | Gravity.RIGHT);
				addView(txtRank, lp);

				lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				lp.setMargins(hPadding, vPadding, hPadding, vPadding);
				// Weight 1 with zero width makes the text column fill the rest of the row.
				lp.weight = 1;

				// スコア、日付の表示
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				addView(layout, lp);

				// スコアの表示
				LinearLayout centerLayout = new LinearLayout(context);
				layout.addView(centerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				// The score takes the spare width, which pushes score2 to the right edge.
				lp.weight = 1;
				txtScore = createTextView(Gravity.BOTTOM | Gravity.LEFT);
				centerLayout.addView(txtScore, lp);

				txtScore2 = createTextView(Gravity.BOTTOM | Gravity.RIGHT);
				centerLayout.addView(txtScore2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				// 機種、追加情報の表示
				LinearLayout infoLayout = new LinearLayout(context);
				layout.addView(infoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				txtInfo = createTextView(Gravity.BOTTOM | Gravity.LEFT);
				infoLayout.addView(txtInfo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				txtTerminal = createTextView(Gravity.BOTTOM | Gravity.LEFT);
				infoLayout.addView(txtTerminal,
						new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				// 日付の表示
				txtDate = createTextView(Gravity.TOP | Gravity.RIGHT);
				layout.addView(txtDate, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}

			public void setScore(Score score) {
				txtRank.setText(score.getRank());
				txtScore.setText(score.getScore());

				txtScore2.setText(score.getScore2());
				// Score2 visibility follows the flag at the moment the row is bound.
				if (isUseScore2) {
					txtScore2.setVisibility(View.VISIBLE);
				} else {
					txtScore2.setVisibility(View.GONE);
				}

				txtTerminal.setText(score.getTerminal());
				txtDate.setText(score.getDate());

				txtInfo.setText(score.getInfo());
			}

			public void setForegroundColor(int color) {
				// Covers all six text views; the row background is set separately with
				// setBackgroundColor.
				txtRank.setTextColor(color);
				txtScore.setTextColor(color);
				txtScore2.setTextColor(color);
				txtTerminal.setTextColor(color);
				txtDate.setTextColor(color);
				txtInfo.setTextColor(color);
			}

			private TextView createTextView(int gravity) {
				TextView txt = new TextView(getContext());
				txt.setTextSize(14);
				txt.setGravity(gravity);

				return txt;
			}
		}
	}

	/**
	 * 属性の値を取得、文字であれば取得内容をそのまま返し、もしもフィールド参照を示す文字列であれば、参照先フィールドを返す
	 * 
	 * @param attrs
	 * @param property
	 * @return
	 */
	private String getAttribute(AttributeSet attrs, String property) {
		// A null namespace reads the plain, unprefixed attribute, for example app_id="...".
		String ret = attrs.getAttributeValue(null, property);
		if (Util.isEmpty(ret)) {
			// An absent value becomes "", so callers only need the emptiness test.
			ret = "";
		} else {
			// "@string/title" is turned into the string resource named "title" in the app's own
			// package.
			if (ret.startsWith("@string/")) {
				int id = getResources().getIdentifier(ret.substring("@string/".length(), ret.length()), "string",
						getContext().getPackageName());
				ret = getResources().getString(id);
			}
			// Any value containing a dot is read as a static field: "a.b.Keys.ID" gives class
			// "a.b.Keys" and field "ID", read with get(null) and converted with toString.
			if (ret.split("\\.").length > 1) {
				try {
					String className = ret.substring(0, ret.lastIndexOf("."));
					String fieldName = ret.substring(ret.lastIndexOf(".") + 1, ret.length());

					// Cleared first so that any caught reflection failure leaves the result as "".
					ret = "";
					Object obj = Class.forName(className).getField(fieldName).get(null);
					ret = obj.toString();
				} catch (ClassNotFoundException e) {
				} catch (SecurityException e) {
				} catch (NoSuchFieldException e) {
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				}
			}
		}
		return ret;
	}
}
