/*
 * Runs one screen of a bamboo-slicing game: stalks spawn in six columns on a timed schedule, grow
 * upward segment by segment, and are cut when a swipe line crosses them. Touches feed a
 * TouchLineMotion whose lines mainLoop turns into addSlash calls; addSlash hit-tests the stalks,
 * updates score and combo, and queues a floating comment. mainLoop also advances the stage clock,
 * growth, schedule, and the cut, fade, slash and comment animations kept in fixed int tables.
 * paint draws those same tables in drawSort order with the HUD on top. Scenes run INIT,
 * STAGE_START, MAIN, TIMEUP, then loop back to STAGE_START while the score reaches norma, or else
 * open Result.
 */
package jp.dorrevex.casual.bamboohunting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.view.KeyEvent;

import java.util.ArrayList;

import jp.dorrevex.ActionEvent;
import jp.dorrevex.ActionListener;
import jp.dorrevex.Help;
import jp.dorrevex.MathUtil;
import jp.dorrevex.UIHandler;
import jp.dorrevex.Util;
import jp.dorrevex.XmlData;
import jp.dorrevex.ad.AdUtil;
import jp.dorrevex.game.GameActivity;
import jp.dorrevex.game.event.TouchEvent;
import jp.dorrevex.game.event.TouchLineMotion;
import jp.dorrevex.game.graphics.Graphics;
import jp.dorrevex.game.graphics.Image;

//バンブーハンティング メインclass

public class Game extends GameActivity implements Data {
	/*
	 * 定数
	 */
	// ゲーム用定数
	private static final int FPS = 20;
	/**
	 * Logical canvas size handed to setSize; all coordinates below are in this space.
	 */
	private static final int WIDTH = 480;
	private static final int HEIGHT = 800;
	/**
	 * Pixel step between rows; ROW_HEIGHT / 4 is also reused in addBamboo as the row count, giving
	 * rows 0 to 9 at base y 400 to 760.
	 */
	private static final int ROW_HEIGHT = 40;// 横分割の高さ
	/**
	 * Column spacing: column i stands at START_X + i * COL_WIDTH, so the six columns sit at x 70,
	 * 138, 206, 274, 342 and 410.
	 */
	private static final int COL_WIDTH = 68;// 縦分割の横幅
	/**
	 * Added to a flying head's vertical speed each frame; starting at -10 it rises for five frames
	 * and then falls.
	 */
	private static final int GRAVITY = 2;// 1フレーム当たりの落下加速度
	/**
	 * Caps the combo multiplier in addSlash's score formula.
	 */
	private static final int MAX_COMBO = 10;

	// 画像用定数
	private static final float BAMBOO_SCALE = 0.4F;// 画像拡大率
	/**
	 * Scale for the rating images drawn by paint's comment loop.
	 */
	private static final float COMMENT_SCALE = 0.5F;// 画像拡大率

	// 画面用定数
	private static final int START_X = 70;
	/**
	 * Base y of row 0; a stalk's ground point is START_Y + row * ROW_HEIGHT.
	 */
	private static final int START_Y = 400;

	// for bamboo
	private static final int BAMBOO_ROW = 0;// 列
	/**
	 * Growth of the bottom segment, 0 to 99 percent; reaching 100 wraps it and adds a segment.
	 */
	private static final int BAMBOO_RANGE = 1;// 伸び率
	/**
	 * Count of completed segments; segments 0 to NUM are drawn, so a new stalk already shows one.
	 */
	private static final int BAMBOO_NUM = 2;// 節の数
	/**
	 * One of the BAMBOOSTATE_ values.
	 */
	private static final int BAMBOO_STATE = 3;// 状態
	/**
	 * Row index into BAMBOOS, the segment-type pattern for this stalk.
	 */
	private static final int BAMBOO_INDEX = 4;// 竹パターン番号
	/**
	 * Frames since the stalk was cut or died; drives fade and removal.
	 */
	private static final int BAMBOO_TIME = 5;// フレーム数
	/**
	 * Segment type that was hit; paint draws the stump image at it.
	 */
	private static final int BAMBOO_CUT_IDX = 6;// 切れた位置
	/**
	 * Accumulated offset of the flying cut-off part.
	 */
	private static final int BAMBOO_ADD_X = 7;// 移動量X
	private static final int BAMBOO_ADD_Y = 8;// 移動量Y
	/**
	 * Per-frame velocity of the flying part; MOVE_Y gains GRAVITY every frame.
	 */
	private static final int BAMBOO_MOVE_X = 9;// 移動速度X
	private static final int BAMBOO_MOVE_Y = 10;// 移動速度Y
	/**
	 * Index into SPEED and MAX_COUNT.
	 */
	private static final int BAMBOO_SPEED = 11;// 成長速度タイプ
	/**
	 * Row width of bambooData.
	 */
	private static final int BAMBOO_FIELDS = 12;
	// 一度に表示される竹の本数
	private static final int BAMBOO_COUNT = 6;
	// for slash
	private static final int SLASH_X = 0;// 終点X
	/**
	 * Angle from start to end of the swipe, as passed to drawImageRotation.
	 */
	private static final int SLASH_Y = 1;// 終点Y
	private static final int SLASH_ANGLE = 2;// 角度
	/**
	 * Swipe length; paint uses it as the starting drawn width.
	 */
	private static final int SLASH_RANGE = 3;// 斬った距離
	/**
	 * Age in frames; the slash disappears at SLASH_FRAMES.
	 */
	private static final int SLASH_TIME = 4;// フレーム数
	private static final int SLASH_FIELDS = 5;

	// for Touch
	private static final int TOUCH_TYPE = 0;// タイプ
	/**
	 * Fields of a touchData row filled by pushTouch.
	 */
	private static final int TOUCH_X = 1;// 座標X
	private static final int TOUCH_Y = 2;// 座標y
	private static final int TOUCH_TIME = 3;// 時刻(フレーム)
	/**
	 * Row width of touchData.
	 */
	private static final int TOUCH_FIELDS = 4;
	// タッチ履歴バッファー数
	private static final int TOUCH_BUFFER = 10;

	// 竹の最低根元高さ
	private static final int BAMBOO_MIN_HEIGHT = 20;

	// 竹状態定数
	private static final int BAMBOOSTATE_NONE = 0;
	/**
	 * RAISE is the first segment still growing; it becomes GROW when the first segment completes.
	 */
	private static final int BAMBOOSTATE_RAISE = 1;
	private static final int BAMBOOSTATE_GROW = 2;
	/**
	 * CUT flies apart and fades; DEAD fades in place; NONE marks a free column.
	 */
	private static final int BAMBOOSTATE_CUT = 3;
	private static final int BAMBOOSTATE_DEAD = 4;

	// 竹画像状態定数
	private static final int BAMBOOIMG_STATE_STAND = 0;// 立ち
	/**
	 * Second index into bambooImg: standing segment, stump left at the cut, and the separated
	 * head.
	 */
	private static final int BAMBOOIMG_STATE_CUT = 1;// 切断
	private static final int BAMBOOIMG_STATE_HEAD = 2;// 切断頭

	// 切断後の残存フレーム数
	private static final int CUT_AFTER_FRAME = 15;

	// for Comment
	private static final int COMMENT_TYPE = 0;// タイプ
	/**
	 * Fields of a comment row; TYPE is the slash's cut count and picks the commentImg entry.
	 */
	private static final int COMMENT_X = 1;// 座標X
	private static final int COMMENT_Y = 2;// 座標y
	private static final int COMMENT_TIME = 3;// フレーム数
	// コメント残存フレーム数
	private static final int COMMENT_FRAMES = 20;
	// コメントデータのフィールド数
	private static final int COMMENT_FIELDS = 4;

	// スコア関連定数
	private static final int MAX_SCORE = 999999999;
	/**
	 * Bonus by number of good segments cut in one slash; cutCount can reach 6 at most because each
	 * of the six stalks takes at most one hit per slash, so the index stays in range.
	 */
	private static final int SAME_POINT[] = { 0, 0, 10, 20, 30, 50, 100 };
	private static final int ADD_SCORE = 10;
	/**
	 * Points per FLASH segment, per FLASH_HI segment, and penalty per MISS segment.
	 */
	private static final int ADD_SCORE_HI = 30;
	private static final int ADD_SCORE_MISS = -100;

	// キラキラ描写用定数
	private static final int KIRA[] = { 255, 225, 195, 165, 135, 105 };
	// 透明度加算値
	private static final int ALPHA_ADD = 17;

	// 制限時間関連定数
	private static final int DEFAULT_HOUR = 6;
	/**
	 * Clock values: hour starts at 6, minute reloads to 60 when an hour rolls over, time reloads
	 * to 1 so the minute drops every second frame.
	 */
	private static final int DEFAULT_MINUTE = 60;
	private static final int DEFAULT_TIME = 1;
	/**
	 * Frames a combo stays alive after a scoring slash; 150 frames is 7.5 seconds at 20 FPS.
	 */
	private static final int COMBO_TIME_DEFAULT = 150;

	// 画面効果関連定数
	private static final int FLASH_TIME = 3;
	/**
	 * White flash after a cut: alpha is flashTime * 80 / 3, so 80, 53, 26 over three frames.
	 */
	private static final int FLASH_ALPHA = 80;

	// タッチ状態
	private static final int TOUCHTYPE_PRESS = 0;
	/**
	 * Touch kinds stored in touchData.
	 */
	private static final int TOUCHTYPE_MOVE = 1;
	private static final int TOUCHTYPE_RELEASE = 2;

	// シーン定数
	private static final int SCENE_INIT = 1;
	/**
	 * Scene ids passed to changeScene and compared in every callback.
	 */
	private static final int SCENE_STAGE_START = 2;
	private static final int SCENE_MAIN = 3;
	private static final int SCENE_TIMEUP = 4;

	// シーン関連定数
	private static final int COUNTDOWN_END_FRAME = 80;
	/**
	 * Frames spent in TIMEUP before deciding between next stage and result.
	 */
	private static final int TIMEUP_END_FRAME = 20;

	// LINE定数
	private static final int SLASH_LIMIT_FRAME = 10;
	private static final int SLASH_END_ANGLE = 15;
	/**
	 * SLASH_RANGE_MIN and SLASH_END_ANGLE configure touchMotion; addSlash also drops lines shorter
	 * than SLASH_RANGE_MIN.
	 */
	private static final int SLASH_RANGE_MIN = 50;
	/**
	 * Lifetime of a slash effect in frames; the slash table holds four times this many entries.
	 */
	private static final int SLASH_FRAMES = 5;
	/**
	 * Pivot x inside slashImg used when the slash image is rotated.
	 */
	private static final int SLASH_ADD_X = 20;

	/*
	 * プライベートフィールド
	 */
	// タッチリスナー
	private TouchLineMotion touchMotion;

	// タッチデータ
	private int touchCount;
	/**
	 * Recent touch points, oldest first; touchCount entries are valid.
	 */
	private int[][] touchData = new int[TOUCH_BUFFER][TOUCH_FIELDS];
	// スラッシュデータ
	private int slashCount;
	/**
	 * Active slash effects, oldest first; slashCount entries are valid.
	 */
	private int[][] slash = new int[SLASH_FRAMES * 4][SLASH_FIELDS];

	// 竹データ
	private int[][] bambooData = new int[BAMBOO_COUNT][BAMBOO_FIELDS];
	// Y座標でソートされているindexデータ
	private int drawCount;
	/**
	 * Column indices of every non-NONE stalk ordered by ascending row, rebuilt only by resetSort;
	 * stalks that later become NONE keep their entry until the next rebuild, so readers check the
	 * state.
	 */
	private int[] drawSort = new int[bambooData.length];

	// コメントデータ
	private int commentCount;
	/**
	 * Active comments, oldest first; commentCount entries are valid.
	 */
	private int[][] comment = new int[COMMENT_FRAMES / 2][COMMENT_FIELDS];

	// 切断音の再生待ち数
	private int cutSoundStack;

	// スケジュール
	private int scheduleFrame;
	/**
	 * Position in the chosen schedule and frames waited for the current item.
	 */
	private int scheduleIndex;
	private int scheduleType;
	/**
	 * scheduleLevel and scheduleType select BAMBOO_SCHEDULE[scheduleLevel][scheduleType] for the
	 * stage.
	 */
	private int scheduleLevel;

	// ゲームデータ
	private int score;
	private int level;
	/**
	 * Score needed to clear the stage.
	 */
	private int norma;
	private int hour;
	private int minute;
	/**
	 * Stage clock: hour, minute and a two-frame sub-counter counted down by mainLoop.
	 */
	private int time;
	/**
	 * Sum of banked stage scores passed to Result.
	 */
	private int totalScore;
	private int cut;
	private ArrayList<Integer> cuts = new ArrayList<Integer>();
	/**
	 * One entry per finished stage: its cut count and its score.
	 */
	private ArrayList<Integer> scores = new ArrayList<Integer>();

	/**
	 * Frames left in the current combo; 0 means the next slash starts a new chain.
	 */
	private int comboTime;
	private int combo;
	/**
	 * Frames of white flash remaining.
	 */
	private int flashTime;

	// 画像
	private Image bgImg;
	private Image stageWindowImg;
	private Image groundImg;
	private Image headerImg;
	private Image[][] bambooImg;
	private Image slashImg;
	private Image kiraImg;
	private Image[] commentImg;
	private Image startImg;

	/**
	 * Stage title with the level number substituted, built in sceneChangeing.
	 */
	private String levelLabel;

	// プリファレンス
	private SharedPreferences sp;
	/**
	 * Editor opened in onStartLoopFirst; setSound and setVib need it, so they only work after the
	 * loop has started once.
	 */
	private SharedPreferences.Editor editor;

	/*
	 * コンストラクタ
	 */
	public Game() {
		// Sets the frame rate and the layout and view the loop draws into.
		super(FPS, R.layout.game, R.id.mainView);
		setSize(WIDTH, HEIGHT);
		// 描画領域を画面に合わせる
		setDrawAreaFit(Const.FIT_FILL_HORIZONTAL | Const.FIT_BOTTOM);
		// スライドタッチ監視クラス
		touchMotion = new TouchLineMotion(SLASH_RANGE_MIN, SLASH_END_ANGLE);
	}

	// 戻るボタンでギブアップ確認
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Opens the give-up dialog on back press; the event is still passed to super
			// afterwards.
			giveup();
		}
		return super.dispatchKeyEvent(event);

	}

	/*
	 * ラインによる当たり判定を行う スコアは切った数より計算
	 * 
	 * @param x1 始点X
	 * 
	 * @param y1 始点Y
	 * 
	 * @param x2 終点X
	 * 
	 * @param y2 終点Y
	 */
	public void addSlash(int x1, int y1, int x2, int y2) {

		// 登録処理
		int slashRange = (int) MathUtil.getRange(x1, y1, x2, y2);

		// 範囲が狭過ぎる場合はエラー処理
		if (slashRange < SLASH_RANGE_MIN) {
			// Short swipes leave no slash, score or comment.
			return;
		}

		// p sums base points of good segments, cutCount counts them, missCount counts MISS
		// segments hit.
		int p = 0;
		int cutCount = 0;
		int missCount = 0;

		// コンボタイムが0の場合はスラッシュ初手なのでコンボをリセット
		if (comboTime == 0) {
			// An expired combo means this slash opens a new chain.
			combo = 0;
		}

		// 存在するスラッシュため換えスラッシュ処理
		if (slashCount >= slash.length) {
			// Full buffer: shift every entry left by one, dropping the oldest, and overwrite the
			// last slot; slashCount stays at slash.length.
			for (int i = 0; i < slash.length - 1; i++) {
				for (int j = 0; j < slash[i].length; j++) {
					slash[i][j] = slash[i + 1][j];
				}
			}
			slash[slashCount - 1][SLASH_ANGLE] = (int) MathUtil.getAngle(x1,
					y1, x2, y2);
			slash[slashCount - 1][SLASH_RANGE] = slashRange;
			slash[slashCount - 1][SLASH_X] = x2;
			slash[slashCount - 1][SLASH_Y] = y2;
			slash[slashCount - 1][SLASH_TIME] = 0;
		} else {
			// Free slot: append and grow the count.
			slash[slashCount][SLASH_ANGLE] = (int) MathUtil.getAngle(x1, y1,
					x2, y2);
			slash[slashCount][SLASH_RANGE] = slashRange;
			slash[slashCount][SLASH_X] = x2;
			slash[slashCount][SLASH_Y] = y2;
			slash[slashCount][SLASH_TIME] = 0;
			slashCount++;
		}

		// Horizontal span of the swipe, used to skip columns it cannot reach.
		int x3 = Math.min(x1, x2);
		int x4 = Math.max(x1, x2);

		// 竹に対して当たり判定実施
		for (int i = 0; i < drawCount; i++) {
			// Stalks are tested in draw order, back rows first.
			int index = drawSort[i];
			int[] temp = bambooData[index];
			int[] bambooType = BAMBOOS[temp[BAMBOO_INDEX]];

			// すでに切断されている竹はスキップ
			if (temp[BAMBOO_STATE] != BAMBOOSTATE_RAISE
					&& temp[BAMBOO_STATE] != BAMBOOSTATE_GROW) {
				continue;
			}

			// Each stalk is a vertical line at its column's x; the span must strictly straddle it,
			// e.g. column 2 at x 206 needs x3 < 206 < x4.
			int x = START_X + index * COL_WIDTH;
			// x座標のチェック
			if (x3 >= x || x4 <= x) {
				continue;
			}

			// Start at the ground point and climb one segment per pass.
			int y = START_Y + temp[BAMBOO_ROW] * ROW_HEIGHT;
			// j 0 is the bottom, still-growing segment with type NUM; higher segments have lower
			// types and type 0 is the top, always drawn as the RAISE tip image.
			for (int j = 0; j <= temp[BAMBOO_NUM]; j++) {

				// 竹タイプ取得
				int type = temp[BAMBOO_NUM] - j;
				// The pattern repeats when a stalk has more segments than the pattern has entries.
				int bambooImage = bambooType[type % bambooType.length];
				if (type == 0) {
					bambooImage = BAMBOOTYPE_RAISE;
				}
				// タイプ5はタイプ3の画像を使う
				if (bambooImage == BAMBOOTYPE_FLASH_HI) {
					bambooImage = BAMBOOTYPE_FLASH;
				}

				// 高さ取得
				int bambooRange = bambooImg[bambooImage][BAMBOOIMG_STATE_STAND]
						.getHeight();
				// The growing segment is partly tall: e.g. full height 100 at 50 percent gives 20
				// + 80 * 50 / 100 = 60.
				if (j == 0) {
					// 走査中だった場合、現在の伸び高さを導出
					bambooRange = BAMBOO_MIN_HEIGHT
							+ (bambooRange - BAMBOO_MIN_HEIGHT)
							* temp[BAMBOO_RANGE] / 100;
				}

				// Tests the swipe against this segment's span from y - bambooRange up to y; the
				// first hit ends the stalk's loop, so a stalk is cut at most once per slash.
				if (MathUtil.isCrossLine(x1, y1, x2, y2, x, y - bambooRange, x,
						y) == true) {
					// 当たり
					cut++;
					// Every hit, scoring or not, queues a sound and restarts the flash.
					cutSoundStack++;
					flashTime = FLASH_TIME;

					// Switching to CUT removes the stalk from further hit tests and growth; paint
					// splits it at CUT_IDX.
					temp[BAMBOO_STATE] = BAMBOOSTATE_CUT;
					temp[BAMBOO_CUT_IDX] = type;
					temp[BAMBOO_TIME] = 0;
					temp[BAMBOO_ADD_X] = 0;
					temp[BAMBOO_ADD_Y] = 0;
					// スラッシュの向きに応じて左右に吹っ飛ぶ
					if ((x1 < x2 && y1 > y2) || (x1 > x2 && y1 < y2)) {
						// Swipes going up-right or down-left throw the head left, others throw it
						// right.
						temp[BAMBOO_MOVE_X] = -5;
					} else {
						temp[BAMBOO_MOVE_X] = 5;
					}
					// Upward launch speed; GRAVITY turns it around after five frames.
					temp[BAMBOO_MOVE_Y] = -10;

					// The tip scores nothing; the pattern value is read again here so FLASH_HI
					// keeps its higher points, as the local bambooImage was remapped to FLASH for
					// its image.
					if (type != 0) {
						switch (bambooType[type % bambooType.length]) {
						case BAMBOOTYPE_FLASH:
							p += ADD_SCORE;
							cutCount += 1;
							break;
						case BAMBOOTYPE_MISS:
							// Hitting a MISS segment ends the combo immediately.
							combo = 0;
							comboTime = 0;
							missCount += 1;
							break;
						case BAMBOOTYPE_FLASH_HI:
							p += ADD_SCORE_HI;
							cutCount += 1;
							break;
						default:
							break;
						}
					}

					// 当たり処理終了
					break;
				}

				// Move up by the segment height minus the overlap to reach the next segment's
				// base.
				y -= bambooRange - BAMBOO_MIN_HEIGHT;
			}
		}

		// 竹を1つも切らなかった場合はコンボリセット処理
		playSe(R.raw.slash);
		// Only FLASH and FLASH_HI hits count; a slash that hits none, even one that hit MISS
		// segments, breaks the chain.
		if (cutCount == 0) {
			comboTime = 0;
			combo = 0;
		}
		// The combo grows by the number of good cuts and is renewed to the full 150 frames.
		combo += cutCount;
		if (combo > 0) {
			comboTime = COMBO_TIME_DEFAULT;
		}

		// スコア計算処理
		int oldScore = score;
		// Example: combo 3 before, two FLASH_HI cut: combo becomes 5, p is 60, gain is 60 * 5 +
		// SAME_POINT[2] = 310, capped at MAX_SCORE; misses then subtract 100 each with a floor of
		// 0. oldScore lets the clear sound fire only on the slash that first reaches norma.
		score = Math.min(score + p * Math.min(combo, MAX_COMBO)
				+ SAME_POINT[cutCount], MAX_SCORE);
		score = Math.max(score + missCount * ADD_SCORE_MISS, 0);
		if (missCount > 0) {
			vibration(FPS * 10);
		}

		// スコアの達成チェック
		if (oldScore < norma && score >= norma) {
			// 達成
			playSe(R.raw.clear);
		}

		// コメント処理
		addComment(cutCount, (x1 + x2) / 2, (y1 + y2) / 2);

	}

	// コメントデータ追加処理
	public void addComment(int type, int x, int y) {

		// type is addSlash's cutCount, 0 to 6, and indexes the seven commentImg images in bad,
		// nice, good, great, excellent, wonderful, fantastic order.
		int index;
		// コメントが満杯の場合は詰めて最後に入れる
		if (commentCount < comment.length) {
			index = commentCount;
			commentCount++;
		} else {
			// Full buffer: the oldest comment is shifted out and the newest takes the last slot.
			index = comment.length - 1;
			removeArray(comment, 0, 1);
		}
		comment[index][COMMENT_TYPE] = type;
		comment[index][COMMENT_X] = x;
		comment[index][COMMENT_Y] = y;
		comment[index][COMMENT_TIME] = 0;
	}

	// 竹データ追加処理(1列に1本のみ)
	public void addBamboo(int type, int row, int col, int speed) {

		// 全滅処理
		if (type == -1) {
			// Type -1 is a schedule command, not a stalk: every growing stalk switches to DEAD and
			// fades out.
			for (int i = 0; i < bambooData.length; i++) {
				if (bambooData[i][BAMBOO_STATE] == BAMBOOSTATE_GROW
						|| bambooData[i][BAMBOO_STATE] == BAMBOOSTATE_RAISE) {
					bambooData[i][BAMBOO_STATE] = BAMBOOSTATE_DEAD;
				}
			}
			return;
		}

		int r = row;
		// Row -1 picks any of rows 0 to 9, -2 one of rows 0 to 4, -3 one of rows 5 to 9; other
		// values are used as given.
		if (row == -1) {
			r = (int) (Math.random() * (ROW_HEIGHT / 4));
		}
		if (row == -2) {
			r = (int) (Math.random() * ((ROW_HEIGHT / 4) / 2));
		}
		if (row == -3) {
			r = (ROW_HEIGHT / 4) / 2
					+ (int) (Math.random() * ((ROW_HEIGHT / 4) / 2));
		}
		row = r;

		// Random start offset 0 to 9 so the free-column search does not always favour column 0.
		int tempN = (int) (Math.random() * 10);
		int c = col;
		// Column -1 takes the first free column of all six; if none is free c stays -1 and nothing
		// spawns.
		if (col == -1) {
			for (int i = 0; i < bambooData.length; i++) {
				int t = (tempN + i) % bambooData.length;

				if (bambooData[t][BAMBOO_STATE] == BAMBOOSTATE_NONE) {
					c = t;
					break;
				}
			}
		}
		// Column -2 searches only columns 0 to 2.
		if (col == -2) {
			for (int i = 0; i < bambooData.length / 2; i++) {
				int t = (tempN + i) % (bambooData.length / 2);

				if (bambooData[t][BAMBOO_STATE] == BAMBOOSTATE_NONE) {
					c = t;
					break;
				}
			}
		}
		// Column -3 searches only columns 3 to 5; i runs over three values, and t wraps within
		// that half.
		if (col == -3) {
			for (int i = bambooData.length / 2; i < bambooData.length; i++) {
				int t = (tempN + i) % (bambooData.length / 2)
						+ bambooData.length / 2;

				if (bambooData[t][BAMBOO_STATE] == BAMBOOSTATE_NONE) {
					c = t;
					break;
				}
			}
		}

		// An explicit column is used only if it is free; otherwise the request is dropped.
		col = c;

		// 空いている列に格納
		if (col >= 0 && bambooData[col][BAMBOO_STATE] == BAMBOOSTATE_NONE) {
			// State
			bambooData[col][BAMBOO_ROW] = row;
			bambooData[col][BAMBOO_RANGE] = 0;
			bambooData[col][BAMBOO_NUM] = 0;
			bambooData[col][BAMBOO_STATE] = BAMBOOSTATE_RAISE;
			bambooData[col][BAMBOO_INDEX] = type;
			bambooData[col][BAMBOO_TIME] = 0;

			// CutIndex
			bambooData[col][BAMBOO_CUT_IDX] = 0;
			bambooData[col][BAMBOO_ADD_X] = 0;
			bambooData[col][BAMBOO_ADD_Y] = 0;
			bambooData[col][BAMBOO_MOVE_X] = 0;
			bambooData[col][BAMBOO_MOVE_Y] = 0;

			// speed is later used as an index into SPEED and MAX_COUNT.
			bambooData[col][BAMBOO_SPEED] = speed;
			// sort
			resetSort();

		}
	}

	// 竹データ変更時にソート
	public void resetSort() {
		// ソートし直し
		drawCount = 0;
		// Insertion sort: each stalk goes before the first entry with a larger row, so equal rows
		// keep column order and lower rows draw over rows behind them.
		for (int i = 0; i < bambooData.length; i++) {
			if (bambooData[i][BAMBOO_STATE] == BAMBOOSTATE_NONE) {
				continue;
			}

			int insertIndex = drawCount;
			for (int j = 0; j < drawCount; j++) {
				int tempIndex = drawSort[j];
				if (bambooData[i][BAMBOO_ROW] < bambooData[tempIndex][BAMBOO_ROW]) {
					insertIndex = j;
					break;
				}
			}

			// Shift entries right to open the insertion slot.
			for (int j = drawCount; j > insertIndex; j--) {
				drawSort[j] = drawSort[j - 1];
			}

			drawSort[insertIndex] = i;

			drawCount++;
		}
	}

	/**
	 * Points within 10 pixels of the last stored one are ignored, so a slow drag adds few entries.
	 */
	public void pushTouch(int type, int x, int y, int time) {

		// 距離が離れていないと集積しない
		if (touchCount > 0
				&& MathUtil.getRange(touchData[touchCount - 1][TOUCH_X],
						touchData[touchCount - 1][TOUCH_Y], x, y) < 10.0F) {
			return;
		}

		// 存在するタッチのため換えタッチ処理
		int i, j;
		// Full buffer: shift left dropping the oldest point and overwrite the last slot.
		if (touchCount >= touchData.length) {
			for (i = 0; i < touchData.length - 1; i++) {
				for (j = 0; j < touchData[i].length; j++) {
					touchData[i][j] = touchData[i + 1][j];
				}
			}
			touchData[touchCount - 1][TOUCH_TYPE] = type;
			touchData[touchCount - 1][TOUCH_X] = x;
			touchData[touchCount - 1][TOUCH_Y] = y;
			touchData[touchCount - 1][TOUCH_TIME] = time;
		} else {
			touchData[touchCount][TOUCH_TYPE] = type;
			touchData[touchCount][TOUCH_X] = x;
			touchData[touchCount][TOUCH_Y] = y;
			touchData[touchCount][TOUCH_TIME] = time;
			touchCount++;
		}
	}

	// リザルト画面へ遷移
	public void gotoResult() {
		// リザルト画面
		Intent intent = new Intent(getApplication(), Result.class);
		// Result receives the banked total, the level reached and the per-stage lists.
		intent.putExtra(Const.EXT_SCORE, totalScore);
		intent.putExtra(Const.EXT_LEVEL, level);
		intent.putExtra(Const.EXT_LIST_CUT, cuts);
		intent.putExtra(Const.EXT_LIST_SCORE, scores);
		startActivity(intent);
		// Finishing removes the game from the back stack.
		finish();
	}

	public void setSound(boolean isSound) {
		// Applies the sound setting now and stores it for the next readResource.
		setSoundPlay(isSound);
		editor.putBoolean(Const.SP_SOUND, isSound);
		editor.commit();
	}

	public void setVib(boolean isVib) {
		// Same for vibration, under SP_VIB.
		setVibration(isVib);
		editor.putBoolean(Const.SP_VIB, isVib);
		editor.commit();
	}

	public void removeArray(int[][] array, int index, int count) {
		// Shifts rows after index left by count; the last count rows keep their old values, so
		// callers also lower their own counters. Example: removing 1 at index 1 of [A,B,C] gives
		// [A,C,C].
		for (int i = index; i < array.length - count; i++) {
			for (int j = 0; j < array[i].length; j++) {
				array[i][j] = array[i + count][j];
			}
		}
	}

	/**
	 * Yes banks the current stage as entering SCENE_TIMEUP does, unless time-up has banked it
	 * already, then opens the result. No only resumes.
	 */
	public void giveup() {
		new UIHandler() {
			public void run() {
				// The game loop is paused while the dialog is open and resumed by either button.
				pauseLoop();
				// ダイアログを表示する
				// よろしいですか
				AlertDialog dlg = new AlertDialog.Builder(Game.this)
						.setCancelable(false)
						.setMessage(getString(R.string.msg_giveup))
						.setPositiveButton(
								getString(R.string.bt_yes_label),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Resume before leaving so the loop is not left paused.
										resumeLoop();
										// リザルト画面へ推移
										if (getScene() != SCENE_TIMEUP) {
											totalScore += score;
											cuts.add(cut);
											scores.add(score);
										}
										gotoResult();
									}
								})
						.setNegativeButton(getString(R.string.bt_no_label),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										resumeLoop();
									}
								}).create();
				// Posted through UIHandler so the dialog is built on the UI thread.
				dlg.show();
			}

		}.post();
	}

	/******************************************************************
	 * リソース読み込み&破棄
	 ******************************************************************/
	// Se/Image/Fontなどのリソースを読み込む
	public void readResource() {
		// 効果音の読み込み
		loadSe(R.raw.button);
		// Every effect played elsewhere in this class is loaded here.
		loadSe(R.raw.start);
		loadSe(R.raw.finish);
		loadSe(R.raw.clear);
		loadSe(R.raw.slash);
		loadSe(R.raw.cut);

		// プリファレンスからサウンド・バイブ設定を取得
		setSoundPlay(getSharedPreferences(Const.SP_NAME, MODE_PRIVATE).getBoolean(Const.SP_SOUND, true));
		setVibration(getSharedPreferences(Const.SP_NAME, MODE_PRIVATE).getBoolean(Const.SP_VIB, true));

		// 画像の読み込み(拡大率を指定)
		bgImg = new Image(this, R.drawable.bg, 1.0F);
		stageWindowImg = new Image(this, R.drawable.stage_window, 1.0F);
		startImg = new Image(this, R.drawable.start, 0.8F);
		slashImg = new Image(this, R.drawable.cut, 1.0F);
		groundImg = new Image(this, R.drawable.bamboo_ground, BAMBOO_SCALE);

		// Indexed [image type][stand, cut, head]; the image values derived from BAMBOOS must fall
		// in 0 to 4 to fit these five rows.
		bambooImg = new Image[][] {
				{
						new Image(this, R.drawable.bamboo0, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo0_cut, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo0_head, BAMBOO_SCALE) },
				{
						new Image(this, R.drawable.bamboo1, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo1_cut, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo1_head, BAMBOO_SCALE) },
				{
						new Image(this, R.drawable.bamboo2, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo2_cut, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo2_head, BAMBOO_SCALE) },
				{
						new Image(this, R.drawable.bamboo3, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo3_cut, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo3_head, BAMBOO_SCALE) },
				{
						new Image(this, R.drawable.bamboo4, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo4_cut, BAMBOO_SCALE),
						new Image(this, R.drawable.bamboo4_head, BAMBOO_SCALE) } };

		// The header height also positions the norma and clock line in paint.
		headerImg = new Image(this, R.drawable.header, 1.0F);

		// for effect
		kiraImg = new Image(this, R.drawable.kirakira, 1.0F);

		// コメント
		commentImg = new Image[] { new Image(this, R.drawable.bad, COMMENT_SCALE),
				new Image(this, R.drawable.nice, COMMENT_SCALE),
				new Image(this, R.drawable.good, COMMENT_SCALE),
				new Image(this, R.drawable.great, COMMENT_SCALE),
				new Image(this, R.drawable.excellent, COMMENT_SCALE),
				new Image(this, R.drawable.wonderful, COMMENT_SCALE),
				new Image(this, R.drawable.fantastic, COMMENT_SCALE) };
	}

	// Se/Image/Fontなどのリソースを破棄する
	public void destroyResource() {
		// 音楽の破棄
		releaseAllSe();
		// メモリキャッシュから画像情報を削除
		recycle(bgImg);
		// Each image is recycled and its field cleared.
		bgImg = null;

		recycle(stageWindowImg);
		stageWindowImg = null;

		recycle(startImg);
		startImg = null;

		recycle(slashImg);
		slashImg = null;

		recycle(groundImg);
		groundImg = null;

		recycle(bambooImg);
		bambooImg = null;

		recycle(headerImg);
		headerImg = null;

		recycle(kiraImg);
		kiraImg = null;

		recycle(commentImg);
		commentImg = null;
	}

	/******************************************************************
	 * 状態通知コールバック
	 ******************************************************************/
	// ゲームループが最初に開始されたときに呼び出される
	public void onStartLoopFirst() {

		// Registers touchMotion so its lines are available in mainLoop.
		addTouchMotion(touchMotion);

		// プリファレンス取得
		sp = getSharedPreferences(Const.SP_NAME, MODE_PRIVATE);
		editor = sp.edit();

		// ポーズメニューの追加
		addPauseMenu(
				isSoundPlay() ? getString(R.string.pause_menu_sound_on)
						: getString(R.string.pause_menu_sound_off),
				new ActionListener() {
					@Override
					public void onAction(ActionEvent e) {
						setSound(!isSoundPlay());
						// Label index 0 is the sound item because it was added first; index 1
						// below is vibration.
						setPauseMenuLabel(
								0,
								isSoundPlay() ? getString(R.string.pause_menu_sound_on)
										: getString(R.string.pause_menu_sound_off));
					}
				});
		addPauseMenu(
				isVibration() ? getString(R.string.pause_menu_vib_on)
						: getString(R.string.pause_menu_vib_off),
				new ActionListener() {
					@Override
					public void onAction(ActionEvent e) {
						setVib(!isVibration());
						setPauseMenuLabel(
								1,
								isVibration() ? getString(R.string.pause_menu_vib_on)
										: getString(R.string.pause_menu_vib_off));
					}
				});
		addPauseMenu(getString(R.string.pause_menu_giveup),
				new ActionListener() {
					@Override
					public void onAction(ActionEvent e) {
						giveup();
					}
				});
		addPauseMenu(getString(R.string.pause_menu_help),
				new ActionListener() {
					@Override
					public void onAction(ActionEvent e) {
						// ヘルプ画面
						Intent intent = new Intent(getApplication(),
								Help.class);
						startActivity(intent);// ヘルプ表示
					}
				}, true);
		// 別スレッドで処理
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the settings XML on a background thread; any exception, such as a
					// missing node, is swallowed and the extra menu item is simply not added.
					Globals globals = (Globals) getApplication();

					XmlData xml = globals.getSetting();
					if (xml != null) {
						final String otherAppli = xml
								.getChild(Const.SETTING_AD, 0)
								.getChild(Const.SETTING_AD_OTHER2, 0)
								.getAttribute("type");
						// The item is added only when the settings carry a type attribute for it.
						if (otherAppli != null) {
							addPauseMenu(
									getString(R.string.pause_menu_otherapp),
									new ActionListener() {
										@Override
										public void onAction(ActionEvent e) {
											AdUtil.showAdUrl(otherAppli,
													Game.this);
										}
									});
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();

		// Starts the scene chain; mainLoop moves INIT on to STAGE_START.
		changeScene(SCENE_INIT, EFFECT_NONE);
	}

	// ゲームループが開始されるたびに呼び出される
	public void onStartLoop() {

	}

	// ゲームループが停止するたびに呼び出される
	public void onStopLoop() {
		// BGM停止
		stopBgm();
	}

	// シーン変更時の初期化処理
	public void sceneChangeing(int oldSceneId, int sceneId) {

		// A fresh game: totals, level and pending cut sounds are reset and looping BGM starts.
		if (sceneId == SCENE_INIT) {
			// データ初期化
			totalScore = 0;
			score = 0;
			norma = 0;
			level = 0;
			cutSoundStack = 0;

			playBgm(R.raw.bgm, true);
		}

		if (sceneId == SCENE_TIMEUP) {
			// Banks the finished stage; giveup skips its own banking when already in TIMEUP so a
			// stage is not counted twice.
			totalScore += score;
			cuts.add(cut);
			scores.add(score);
		}
		if (sceneId == SCENE_STAGE_START) {
			score = 0;
			cut = 0;
			// Target score rises 300 per level: level 0 needs 600, level 3 needs 1500.
			norma = level * 300 + 600;

			// Clock starts at 6:00 and counts down; the schedule restarts from its first item.
			hour = DEFAULT_HOUR;
			minute = 0;
			time = 0;

			scheduleIndex = 0;
			scheduleFrame = 0;

			comboTime = 0;
			combo = 0;

			// スケジュールセット
			scheduleLevel = Math.min(level / 2, BAMBOO_SCHEDULE.length - 1);
			// Two consecutive levels share a schedule level; on the odd one a type equal to the
			// previous stage's is bumped by one so the same schedule is not repeated, e.g. level 3
			// with previous type 2 uses 3, wrapping to 0 at the end.
			int type = (int) (Math.random() * BAMBOO_SCHEDULE[scheduleLevel].length);
			// 1つ前と同じになる場合はずらす
			if (level % 2 != 0 && scheduleType == type) {
				type = (type + 1) % BAMBOO_SCHEDULE[scheduleLevel].length;
			}
			scheduleType = type;

			// ラベルセット
			if (Util.isJapan()) {
				// Level is shown 1-based, as kanji on Japanese locale or English words otherwise,
				// replacing X in the title.
				levelLabel = (getString(R.string.level_title)
						.replaceAll("X", Util.getKanjiNumber(level + 1)));
			} else {
				levelLabel = (getString(R.string.level_title)
						.replaceAll("X", Util.getEngNumber(level + 1)));
			}
		}

		if (sceneId == SCENE_MAIN) {
			// Drops any lines drawn during the countdown.
			touchMotion.clear();
		}

	}

	// タッチイベント処理
	public void touch(int sceneId, int ms, TouchEvent e) {

		// Touches count only during play.
		if (sceneId == SCENE_MAIN) {
			if (e.isReleased()) {
				pushTouch(TOUCHTYPE_RELEASE, e.getX(), e.getY(), ms);
			} else if (e.isPressed()) {
				// A new press starts a fresh buffer.
				touchCount = 0;
				pushTouch(TOUCHTYPE_PRESS, e.getX(), e.getY(), ms);
			} else if (e.isMoved()) {
				pushTouch(TOUCHTYPE_MOVE, e.getX(), e.getY(), ms);
			}
		}
	}

	/******************************************************************
	 * ループ処理
	 ******************************************************************/

	// メインループに分岐したときに呼び出される
	public void mainLoop(int sceneId, int ms) {

		// 切った時の音再生
		if (cutSoundStack > 0) {
			// Plays one queued cut sound per frame until the stack is empty.
			playSe(R.raw.cut);
			cutSoundStack--;
		}

		// 初期化シーンならばステージ開始へ
		if (sceneId == SCENE_INIT) {
			// INIT lasts one frame.
			changeScene(SCENE_STAGE_START, EFFECT_NONE);
		}

		// ms is compared with frame counts throughout; the start sound plays at frame 70, the
		// first with ms % 20 == 10 and ms / 20 == 3.
		if (sceneId == SCENE_STAGE_START) {
			// カウントダウン表示演出
			if (ms % FPS == FPS / 2) {
				// スタートの効果音
				if (ms / FPS == COUNTDOWN_END_FRAME / FPS - 1) {
					playSe(R.raw.start);
				}
			}
			// At frame 80 play begins.
			if (ms == COUNTDOWN_END_FRAME) {
				changeScene(SCENE_MAIN, EFFECT_NONE);
			}
		}

		if (sceneId == SCENE_MAIN) {

			// 時間計測処理
			if (--time < 0) {
				if (--minute < 0) {
					if (--hour < 0) {
						// タイムアップ処理
						playSe(R.raw.finish);
						hour = 0;
						changeScene(SCENE_TIMEUP, EFFECT_NONE);
						return;
					} else {
						minute = DEFAULT_MINUTE;
					}
				} else {
					time = DEFAULT_TIME;
				}
			}

			// コメントの処理
			if (commentCount > 0) {
				// i is not advanced after a removal because removeArray moves the next comment
				// into slot i.
				for (int i = 0; i < commentCount;) {
					comment[i][COMMENT_TIME]++;

					if (comment[i][COMMENT_TIME] == COMMENT_FRAMES) {
						// commentを削除処理
						commentCount--;
						removeArray(comment, i, 1);
					} else {
						i++;
					}
				}
			}

			// COMBO時間を減らす
			if (comboTime > 0) {
				comboTime--;
			}

			for (int i = 0; i < bambooData.length; i++) {
				int[] temp = bambooData[i];
				// アクティブな竹だけ動かす
				if (temp[BAMBOO_STATE] == BAMBOOSTATE_RAISE
						|| temp[BAMBOO_STATE] == BAMBOOSTATE_GROW) {
					// Growth step per frame from SPEED; e.g. a step of 25 goes 25, 50, 75, then
					// wraps to 0 and adds a segment every fourth frame.
					temp[BAMBOO_RANGE] += SPEED[temp[BAMBOO_SPEED]];
					if (temp[BAMBOO_RANGE] >= 100) {
						temp[BAMBOO_RANGE] -= 100;
						temp[BAMBOO_NUM]++;

						// Reaching MAX_COUNT segments ends the stalk unscored; this check runs
						// before the RAISE to GROW switch so DEAD is not overwritten.
						if (temp[BAMBOO_NUM] == MAX_COUNT[temp[BAMBOO_SPEED]]) {
							temp[BAMBOO_STATE] = BAMBOOSTATE_DEAD;
						}

						if (temp[BAMBOO_STATE] == BAMBOOSTATE_RAISE) {
							temp[BAMBOO_STATE] = BAMBOOSTATE_GROW;
						}
					}
				}

				// 切り終わった竹を動かす
				if (temp[BAMBOO_STATE] == BAMBOOSTATE_CUT) {
					// 移動
					temp[BAMBOO_ADD_X] += temp[BAMBOO_MOVE_X];
					// Integrates the flying head: position gets velocity, then velocity gets
					// gravity.
					temp[BAMBOO_ADD_Y] += temp[BAMBOO_MOVE_Y];
					temp[BAMBOO_MOVE_Y] += GRAVITY;
					temp[BAMBOO_TIME]++;

					// 規定フレーム越えたら消す
					if (temp[BAMBOO_TIME] - (CUT_AFTER_FRAME * 1) >= CUT_AFTER_FRAME) {
						// TIME - 15 >= 15 keeps a cut stalk 30 frames, matching paint's stump fade
						// from frame 15 to 30.
						temp[BAMBOO_STATE] = BAMBOOSTATE_NONE;
					}
				}

				if (temp[BAMBOO_STATE] == BAMBOOSTATE_DEAD) {
					temp[BAMBOO_TIME]++;

					// 規定フレーム越えたら消す
					if (temp[BAMBOO_TIME] >= CUT_AFTER_FRAME) {
						// A dead stalk is freed after 15 frames, when paint's fade reaches 0.
						temp[BAMBOO_STATE] = BAMBOOSTATE_NONE;
					}
				}
			}

			// flashtime減らす
			if (flashTime > 0) {
				flashTime--;
			}

			// スラッシュの処理
			if (slashCount > 0) {
				// Same in-place aging as comments.
				for (int i = 0; i < slashCount;) {
					slash[i][SLASH_TIME]++;

					// 規定フレーム越えたら消す
					if (slash[i][SLASH_TIME] >= SLASH_FRAMES) {
						// slashを削除処理
						slashCount--;
						removeArray(slash, i, 1);
					} else {
						i++;
					}
				}
			}
			// 竹のレベルから最新スケジュールセット
			int[][] s = BAMBOO_SCHEDULE[scheduleLevel][scheduleType];
			// item[SCHEDULE_FRAMES] is the wait in frames after the previous item, so items with a
			// wait of 0 fire in the same frame. The other fields are passed to addBamboo as type,
			// row, col, speed. After the last item nothing more spawns this stage.
			while (scheduleIndex < s.length) {
				int[] item = s[scheduleIndex];
				// 設定されたフレーム数になっていたら実行
				int frame = item[SCHEDULE_FRAMES];
				// Example: waits 0 then 3: the first item fires at once and resets the counter;
				// the second fires three frames later, after the counter counts 1, 2, 3.
				if (scheduleFrame != frame) {
					// まだならカウントアップ
					scheduleFrame++;
					break;
				}

				// スケジュールの竹タイプ・行・列・速度
				int idx = item[SCHEDULE_IDX];
				int row = item[SCHEDULE_ROW];
				int col = item[SCHEDULE_COL];
				int speed = item[SCHEDULE_SPEED];

				// 設定
				addBamboo(idx, row, col, speed);

				// カウントアップ
				scheduleIndex++;
				scheduleFrame = 0;

			}

			// touch listener処理
			for (int i = 0; i < touchMotion.getLineCount(); i++) {
				// Each finished swipe line becomes one slash.
				Point start = touchMotion.getLineStart(i);
				Point end = touchMotion.getLineEnd(i);
				addSlash(start.x, start.y, end.x, end.y);
			}

			// Clearing ensures each line is scored only once.
			touchMotion.clearLine();
		}

		// Between stages the clock and schedule stop and no slashes are made, while remaining
		// effects finish and growing stalks fade as DEAD.
		if (sceneId == SCENE_STAGE_START || sceneId == SCENE_TIMEUP) {
			// コメントの処理
			if (commentCount > 0) {
				for (int i = 0; i < commentCount;) {
					comment[i][COMMENT_TIME]++;

					if (comment[i][COMMENT_TIME] == COMMENT_FRAMES) {
						// commentを削除処理
						commentCount--;
						removeArray(comment, i, 1);
					} else {
						i++;
					}
				}
			}

			for (int i = 0; i < bambooData.length; i++) {
				int[] temp = bambooData[i];
				// アクティブな竹は消滅させる
				if (temp[BAMBOO_STATE] == BAMBOOSTATE_RAISE
						|| temp[BAMBOO_STATE] == BAMBOOSTATE_GROW) {
					temp[BAMBOO_STATE] = BAMBOOSTATE_DEAD;
				}

				// 切り終わった竹を動かす
				if (temp[BAMBOO_STATE] == BAMBOOSTATE_CUT) {
					// 移動
					temp[BAMBOO_ADD_X] += temp[BAMBOO_MOVE_X];
					temp[BAMBOO_ADD_Y] += temp[BAMBOO_MOVE_Y];
					temp[BAMBOO_MOVE_Y] += GRAVITY;
					temp[BAMBOO_TIME]++;

					// 規定フレーム越えたら消す
					if (temp[BAMBOO_TIME] - (CUT_AFTER_FRAME * 1) >= CUT_AFTER_FRAME) {
						temp[BAMBOO_STATE] = BAMBOOSTATE_NONE;
					}
				}

				// 消えゆく竹の処理
				if (temp[BAMBOO_STATE] == BAMBOOSTATE_DEAD) {
					temp[BAMBOO_TIME]++;

					// 規定フレーム越えたら消す
					if (temp[BAMBOO_TIME] >= CUT_AFTER_FRAME) {
						temp[BAMBOO_STATE] = BAMBOOSTATE_NONE;
					}
				}
			}

			// flashtime減らす
			if (flashTime > 0) {
				flashTime--;
			}

			// スラッシュの処理
			if (slashCount > 0) {
				for (int i = 0; i < slashCount;) {
					slash[i][SLASH_TIME]++;

					// 規定フレーム越えたら消す
					if (slash[i][SLASH_TIME] >= SLASH_FRAMES) {
						// slashを削除処理
						slashCount--;
						removeArray(slash, i, 1);
					} else {
						i++;
					}
				}
			}
		}

		if (sceneId == SCENE_TIMEUP) {
			// After 20 frames: below norma ends the game, otherwise the next level starts.
			if (ms == TIMEUP_END_FRAME) {
				if (score < norma) {
					// リザルト画面へ推移
					gotoResult();
				} else {
					// 次のステージへ
					level++;
					changeScene(SCENE_STAGE_START, EFFECT_NONE);
				}
			}
		}
	}

	/******************************************************************
	 * 描画処理
	 ******************************************************************/

	// 描画処理
	public void paint(int sceneId, int ms, Graphics g) {
		// Offset of the drawn area's top; the HUD is placed relative to it.
		int areaStartY = getHeight() - getDrawHeight();

		// 背景描画
		g.drawImage(bgImg, 0, 0, getWidth(), bgImg.getHeight() * getWidth()
				/ bgImg.getWidth());

		// 竹の描写処理
		for (int i = 0; i < drawCount; i++) {
			// Draws in row order so stalks in lower rows cover those behind.
			int index = drawSort[i];
			int[] temp = bambooData[index];
			int[] bambooType = BAMBOOS[temp[BAMBOO_INDEX]];
			int x, y, tempX, tempY;
			int alpha = 255;

			// 存在しない竹の場合、次へ
			if (temp[BAMBOO_STATE] == BAMBOOSTATE_NONE) {
				continue;
			}

			// 基本位置をセット
			x = START_X + index * COL_WIDTH;
			y = START_Y + temp[BAMBOO_ROW] * ROW_HEIGHT;
			tempX = x;
			tempY = y;

			// 画像の透過率セット
			if (temp[BAMBOO_STATE] == BAMBOOSTATE_CUT
					&& temp[BAMBOO_TIME] >= CUT_AFTER_FRAME) {
				// A cut stump stays opaque for 15 frames, then loses 17 alpha per frame: frame 20
				// gives 170.
				alpha = 255 - (temp[BAMBOO_TIME] - CUT_AFTER_FRAME)
						* ALPHA_ADD;
			}
			if (temp[BAMBOO_STATE] == BAMBOOSTATE_DEAD) {
				alpha = 255 - (temp[BAMBOO_TIME]) * ALPHA_ADD;
			}
			// 透過率が一度0になったら消滅とみなす
			if (alpha <= 0) {
				alpha = 0;
				continue;
			}

			// Uses the same segment walk and height rule as addSlash so hits match what is drawn.
			for (int j = 0; j <= temp[BAMBOO_NUM]; j++) {
				// 竹タイプ取得
				int type = temp[BAMBOO_NUM] - j;
				int bambooImage = bambooType[type % bambooType.length];
				if (type == 0) {
					bambooImage = BAMBOOTYPE_RAISE;
				}
				// タイプ5はタイプ3の画像を使う
				if (bambooImage == BAMBOOTYPE_FLASH_HI) {
					bambooImage = BAMBOOTYPE_FLASH;
				}

				// 切り株タイプ
				int cutType = BAMBOOIMG_STATE_STAND;
				// Only the hit segment switches to the stump image.
				if (temp[BAMBOO_STATE] == BAMBOOSTATE_CUT
						&& type == temp[BAMBOO_CUT_IDX]) {
					cutType = BAMBOOIMG_STATE_CUT;
				}

				// 画像取得
				Image bImg = bambooImg[bambooImage][cutType];
				int width = bImg.getWidth();
				int height = bImg.getHeight();

				// 画像サイズ設定
				if (j == 0) {
					// 走査中だった場合、現在の伸び高さを導出
					height = BAMBOO_MIN_HEIGHT
							+ (height - BAMBOO_MIN_HEIGHT)
							* temp[BAMBOO_RANGE] / 100;
				}

				// 画像透過率設定
				bImg.setAlpha(alpha);
				// 描写処理
				g.drawImage(bImg, x - bImg.getWidth() / 2, y - height, width,
						height);
				// Images are shared between stalks, so alpha is restored after each draw.
				bImg.setAlpha(255);

				// キラキラを全方位に表示
				if (type != 0 && bambooType[type % bambooType.length] == BAMBOOTYPE_FLASH_HI) {
					// Three sparkles around a FLASH_HI segment: upper left, right middle, lower
					// left; their size follows their alpha and the KIRA index moves each frame.
					for (int k = 0; k < 3; k++) {
						int kiraX = x;
						int kiraY = y - height / 2;
						int ta = KIRA[(k * 2 + ms) % KIRA.length];
						int ka = (ta * alpha) / 255;
						int kwidth = kiraImg.getWidth() * ka / 255;
						int kheight = kiraImg.getHeight() * ka / 255;

						if (k == 0 || k == 2) {
							kiraX -= width / 4;
						} else {
							kiraX += width / 4;
						}

						if (k == 0) {
							kiraY -= height / 4;
						}
						if (k == 2) {
							kiraY += height / 4;
						}
						// 描写
						kiraImg.setAlpha(ka);
						g.drawImage(kiraImg, kiraX - kwidth / 2, kiraY
								- kheight / 2, kwidth, kheight);
						kiraImg.setAlpha(255);
					}
				}

				// 切った直後の描写
				if (cutType == BAMBOOIMG_STATE_CUT) {
					// From here x, y and alpha stay shifted, so the head and every segment above
					// the cut fly and fade together; alpha hits 0 at frame 15 and the rest is
					// skipped.
					x += temp[BAMBOO_ADD_X];
					y += temp[BAMBOO_ADD_Y];
					// 透過率セット
					alpha = 255 - (temp[BAMBOO_TIME]) * ALPHA_ADD;
					// 透過率が一度0になったら消滅とみなす
					if (alpha <= 0) {
						alpha = 0;
						break;
					}
					// 画像セット
					cutType = BAMBOOIMG_STATE_HEAD;
					// 画像取得
					bImg = bambooImg[bambooImage][cutType];
					width = bImg.getWidth();
					// 画像透過率設定
					bImg.setAlpha(alpha);
					// 描写処理
					g.drawImage(bImg, x - bImg.getWidth() / 2, y - height,
							width, height);
					bImg.setAlpha(255);
				}

				// drawYセット
				y -= height - BAMBOO_MIN_HEIGHT;
				// 画面上端を越えたら描画を打ち切る
				if (y <= 0) {
					// Segments above the top edge are not drawn.
					break;
				}
			}

			// 根元画像を描写
			Image bImg = groundImg;
			// 表示
			g.drawImage(bImg, tempX - groundImg.getWidth() / 2, tempY
					- groundImg.getHeight() + BAMBOO_MIN_HEIGHT / 2);

		}

		// Darkens the field whenever play is not running.
		if (sceneId == SCENE_INIT || sceneId == SCENE_STAGE_START
				|| sceneId == SCENE_TIMEUP) {
			g.setColor(0, 0, 0, 127);
			g.fillRect();
		}

		g.drawImage(headerImg,
				(getWidth() - headerImg.getWidth()) / 2,
				areaStartY + 20);

		// レベル表示
		final int intervalFrame = 5;
		int strX = 40, strY = areaStartY + 76;
		float fontSize = 30;
		float strongValue = 3;
		g.drawStringBorder(levelLabel, strX, strY, Graphics.LEFT | Graphics.BOTTOM, fontSize,
				strongValue, Color.rgb(80, 30, 0), Color.rgb(160, 160, 80));

		// スコア表示
		g.setColor(Color.rgb(80, 30, 0));
		fontSize = 20;
		strY = areaStartY + 76;

		g.setFont(fontSize, 0);
		g.drawString(score + " " + getString(R.string.unit_score), getWidth()
				- 40, strY, Graphics.RIGHT | Graphics.BOTTOM);

		String normaStr = getString(R.string.norma_title);
		fontSize = 16;
		strY = areaStartY + 16 + headerImg.getHeight() - 26;

		g.setFont(fontSize, 0);
		// The norma box starts 300 pixels in, shifted left by the label width, and runs to 40
		// pixels from the right edge.
		int rectX = (int) (300.0F - g.stringWidths(normaStr));
		int rectY = (int) (strY - g.getFontHeight());
		int rectWidth = (getWidth() - 40) - rectX;
		int rectHeight = (strY) - rectY;

		g.setColor(Color.argb(120, 120, 60, 0));
		g.drawBox(rectX - 5, rectY - 5, rectWidth + 10, rectHeight + 10);
		g.setColor(Color.rgb(80, 30, 0));

		// ノルマ表示
		g.drawString(normaStr, rectX, strY, Graphics.LEFT | Graphics.BOTTOM);

		g.drawString(norma + " " + getString(R.string.unit_score), getWidth()
				- 40, strY, Graphics.RIGHT | Graphics.BOTTOM);

		// 時間表示
		int timeX = 40;
		fontSize = 26;

		String hourstr = Util.fillHead(hour, '0', 2);
		// Minutes display in steps of five: minute 58 shows 57 - 57 % 5 = 55.
		String minutestr = Util
				.fillHead(minute - 1 - ((minute - 1) % intervalFrame), '0', 2);
		g.drawStringBorder(hourstr, timeX, strY, Graphics.LEFT | Graphics.BOTTOM, fontSize,
				strongValue, Color.rgb(80, 30, 0), Color.rgb(160, 160, 80));
		timeX += g.stringWidths(hourstr) + 1;

		// 区切り記号を点滅させる
		int alpha = 255;
		// The colon dims on odd minutes, so it blinks every two frames.
		if (minute % 2 != 0) {
			alpha = 127;
		}

		g.drawStringBorder(":", timeX, strY, Graphics.LEFT | Graphics.BOTTOM, fontSize,
				strongValue, Color.argb(alpha, 80, 30, 0),
				Color.argb(alpha, 160, 160, 80));
		timeX += g.stringWidths(":") + 1;

		g.drawStringBorder(minutestr, timeX, strY, Graphics.LEFT | Graphics.BOTTOM, fontSize,
				strongValue, Color.rgb(80, 30, 0), Color.rgb(160, 160, 80));

		// 描写用変数
		int sx, sy, sa, sw, sh, ss, salpha;
		int temp;
		int w = 0, h = 0, intervalTime = 0;

		// flash処理
		if (flashTime > 0) {
			// Flash fades over FLASH_TIME frames.
			temp = flashTime * FLASH_ALPHA / FLASH_TIME;
			g.setColor(255, 255, 255, temp);
			g.fillRect();
		}

		// slash処理
		for (int i = 0; i < slashCount; i++) {
			sx = slash[i][SLASH_X];
			sy = slash[i][SLASH_Y];
			sa = slash[i][SLASH_ANGLE];
			sw = slash[i][SLASH_RANGE];
			ss = slash[i][SLASH_TIME];

			// Width and alpha shrink linearly: at age 2 of 5 the width is 60 percent and alpha
			// 153.
			sw = sw - sw * ss / SLASH_FRAMES;
			sh = slashImg.getHeight() * sw / slashImg.getWidth();
			salpha = 255 - ss * 255 / SLASH_FRAMES;
			slashImg.setAlpha(salpha);
			// The image is rotated by the swipe angle around the swipe end point.
			g.drawImageRotation(slashImg, sx, sy, sw, sh, SLASH_ADD_X,
					slashImg.getSrcHeight() / 2, sa);
		}
		// 画像初期化
		slashImg.setAlpha(255);

		// Comment処理
		for (int i = 0; i < commentCount; i++) {
			int type = comment[i][COMMENT_TYPE];
			int time = comment[i][COMMENT_TIME];

			// Comments fade out while rising 2 pixels per frame.
			salpha = 255 - time * 255 / COMMENT_FRAMES;

			sx = comment[i][COMMENT_X];
			sy = comment[i][COMMENT_Y] - time * 2;
			w = commentImg[type].getWidth();
			h = commentImg[type].getHeight();

			commentImg[type].setAlpha(salpha);
			g.drawImage(commentImg[type], sx - w / 2, sy - h, w, h);
			commentImg[type].setAlpha(255);
		}

		// combo処理
		if (comboTime > 0) {
			// Bar shrinks from 130 pixels as the combo time runs out; the text fades with it.
			temp = comboTime * 130 / COMBO_TIME_DEFAULT;
			g.setColor(200, 200, 0);
			g.fillRect(340, areaStartY + 150, temp, 10);

			alpha = comboTime * 255 / COMBO_TIME_DEFAULT;
			g.drawStringBorder(combo + " combo !", getWidth() - 80,
					areaStartY + 150, Graphics.HORIZONTAL_CENTER | Graphics.VERTICAL_CENTER, 20, 5, Color.argb(alpha,
							255, 80, 80), Color.argb(alpha, 255, 255, 80));

			// 拡大表示
			intervalTime = COMBO_TIME_DEFAULT - comboTime;
			// For the first 10 frames a larger copy shrinks from size 30 to 21 while fading,
			// giving a pop effect.
			if (intervalTime < 10) {
				alpha = 255 - intervalTime * 255 / 10;
				fontSize = 20 + (10 - intervalTime * 10 / 10);

				g.drawStringBorder(combo + " combo !", getWidth() - 80,
						areaStartY + 150, Graphics.HORIZONTAL_CENTER | Graphics.VERTICAL_CENTER, fontSize, 5,
						Color.argb(alpha, 255, 80, 80), Color.argb(alpha, 255,
								255, 80));
			}
		}

		if (sceneId == SCENE_STAGE_START) {
			alpha = 255;
			int tempa = 255;

			// ステージウィンドウの表示演出
			if (ms < 10) {
				// Frames 0 to 9 fade in the 31-pixel left strip, 10 to 19 widen the window, 20 to
				// 29 fade in the text, and after 71 both fade toward 0.
				tempa = 0;
				alpha = 0;
				w = 31;
				h = stageWindowImg.getHeight();
				sx = (getWidth() - w) / 2;
				sy = 220;

				int ta = (255 * ms) / 10;
				stageWindowImg.setAlpha(ta);
				g.drawImage(stageWindowImg, sx, sy, 0, 0, w, h);
				stageWindowImg.setAlpha(255);
			} else if (ms < 20) {
				alpha = 0;
				tempa = 0;
				// While widening, the left strip plus an equal-width slice from the image's right
				// edge form the window.
				w = ((stageWindowImg.getWidth() - 31) * (ms - 10)) / 10 + 31;
				h = stageWindowImg.getHeight();
				sx = (getWidth() - w) / 2;
				sy = 220;

				int windowWidth = 31;
				int rightWidth = w - windowWidth;
				g.drawImage(stageWindowImg, sx, sy, 0, 0, windowWidth, h);
				g.drawImage(stageWindowImg, sx + windowWidth, sy,
						stageWindowImg.getWidth() - rightWidth, 0, rightWidth,
						h);
			} else if (ms < 30) {
				alpha = 255;
				tempa = (255 * (ms - 20)) / 10;
			} else if (ms > 71) {
				alpha = 255 - (ms - 71) * 255 / 10;
				tempa = 255 - (ms - 71) * 255 / 10;
			}

			// Drawn with alpha 0 in the first 20 frames, so only the strips above show then.
			int ta = alpha;
			stageWindowImg.setAlpha(ta);
			g.drawImage(stageWindowImg, (getWidth() - stageWindowImg.getWidth()) / 2,
					220);
			stageWindowImg.setAlpha(255);

			// The first stage shows the start title; later stages show the clear title for the
			// stage just passed.
			if (level == 0) {
				g.drawStringBorder(getString(R.string.start_title), getWidth() / 2,
						250, Graphics.HORIZONTAL_CENTER | Graphics.TOP, 40, 1.0F,
						Color.argb(tempa, 200, 30, 30),
						Color.argb(tempa, 200, 30, 30));
			} else {
				g.drawStringBorder(getString(R.string.clear_title), getWidth() / 2,
						250, Graphics.HORIZONTAL_CENTER | Graphics.TOP, 40, 1.0F,
						Color.argb(tempa, 200, 30, 30),
						Color.argb(tempa, 200, 30, 30));
			}
			g.drawStringBorder(levelLabel, getWidth() / 2, 320, Graphics.HORIZONTAL_CENTER | Graphics.TOP, 30,
					1.0F, Color.argb(tempa, 0, 0, 0),
					Color.argb(tempa, 0, 0, 0));
			g.drawStringBorder(getString(R.string.norma_title), getWidth() / 2,
					365, Graphics.HORIZONTAL_CENTER | Graphics.TOP, 30, 1.0F,
					Color.argb(tempa, 0, 0, 0), Color.argb(tempa, 0, 0, 0));
			g.drawStringBorder(String.valueOf(norma), getWidth() / 2, 470, Graphics.HORIZONTAL_CENTER | Graphics.BOTTOM,
					55, 2, Color.argb(tempa, 0, 0, 0),
					Color.argb(tempa, 0, 0, 0));
			g.drawStringBorder(getString(R.string.unit_score), getWidth() - 80, 470,
					Graphics.RIGHT | Graphics.BOTTOM, 30, 0,
					Color.argb(tempa, 0, 0, 0),
					Color.argb(tempa, 255, 255, 255));
		}
	}
}
