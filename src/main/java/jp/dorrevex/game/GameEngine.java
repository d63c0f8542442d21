package jp.dorrevex.game;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.dorrevex.Const;
import jp.dorrevex.game.event.SceneChangeListener;
import jp.dorrevex.game.event.TouchListener;
import jp.dorrevex.game.event.TouchMotionManager;
import jp.dorrevex.game.graphics.Graphics;
import jp.dorrevex.game.graphics.Image;

/**
 * ゲーム共通クラス
 */
public class GameEngine implements SurfaceHolder.Callback, Const, MediaPlayer.OnCompletionListener {
	/** フレーム数(FPS) */
	private final int fps;
	/** 待ち時間 */
	private final int wait;
	/** ゲームロジック */
	private GameLogic gameLogic;
	/** 場面変更時処理 */
	private SceneChangeListener sceneChangeListener;
	/** コンテキスト */
	private final Context context;
	/** サーフェイスビュー */
	private final SurfaceView view;
	/** サーフェイスホルダー */
	private final SurfaceHolder holder;
	/** タッチリスナー */
	private TouchListener touchListener;
	/** タッチモーションマネージャ */
	private TouchMotionManager touchMotionManager;
	/** グラフィクス */
	private Graphics g;
	/** メインスレッド */
	private volatile Thread thread;
	/** ループを実行中か */
	private volatile boolean isLoopActive;
	/** ポーズ中か */
	private boolean isPause;
	/** メインスレッドのインスタンス */
	private MainRunnable mainRun = new MainRunnable();
	/** 変換位置 */
	private int fit;
	/** 初回実行判定 */
	private boolean isFirst = true;
	/** サウンド再生モード */
	private boolean isSoundPlay = true;
	/** メディアプレイヤー */
	private MediaPlayer mediaPlayer;
	/** サウンドプール */
	private SoundPool soundPool;
	/** 効果音リソースID */
	private HashMap<Integer, Integer> seId = new HashMap<Integer, Integer>();
	/** 効果音ストリームID */
	private HashMap<Integer, Integer> streamId = new HashMap<Integer, Integer>();
	/** 効果音ロードフラグ */
	private boolean isLoadSe;
	/** BGMのリソースID */
	private int bgmResId;
	/** バイブレーター */
	private Vibrator vib;
	/** バイブレーション動作 */
	private boolean isVibration;

	/** 画面情報 */
	/** ビュー横幅 */
	private int viewWidth;
	/** ビュー縦幅 */
	private int viewHeight;
	/** 基本ビュー横幅 */
	private int baseWidth;
	/** 基本ビュー縦幅 */
	private int baseHeight;
	/** 描画横幅 */
	private int drawWidth;
	/** 描画縦幅 */
	private int drawHeight;

	/** 場面変更パラメータ */
	/** 現在の場面 */
	private int scene;
	/** 前の場面 */
	private int oldScene;
	/** 次の場面 */
	private int nextScene;
	/** 時間 */
	private int timeLine;
	/** 変更後時間 */
	private int changeTimeLine;
	/** 場面変更中か */
	private boolean isSceneChanging;
	/** 場面変更時パラメータ */
	private int nextSceneParam;

	/**
	 * コンストラクタ
	 * @param fps フレーム数
	 * @param logic ゲームロジック
	 * @param cl 場面変更時処理
	 * @param context コンテキスト
	 * @param view サーフェイスビュー
	 */
	public GameEngine(int fps, GameLogic logic, SceneChangeListener cl, Context context, SurfaceView view) {
		this.fps = fps;
		// Frame budget in milliseconds, e.g. 30 fps gives 33 ms. fps must not be 0, and above 1000
		// fps this is 0 and the loop never sleeps.
		this.wait = 1000 / fps;
		this.gameLogic = logic;
		this.sceneChangeListener = cl;
		this.context = context;
		this.view = view;
		this.holder = view.getHolder();
		this.holder.addCallback(this);
		this.touchListener = new TouchListener(view);
		this.touchMotionManager = new TouchMotionManager();
		this.g = new Graphics();
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnCompletionListener(this);
		try {
			// If this throws, vib stays null, and vibration then does nothing.
			this.vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// サーフェイスの準備完了
		startLoop();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * フレーム数を取得
	 * @return fps
	 */
	public final int getFps() {
		return fps;
	}

	/**
	 * 画面サイズの変換位置を設定
	 * @param fit
	 */
	public final void setDrawAreaFit(int fit) {
		this.fit = fit;
	}

	/**
	 * 基準サイズを設定
	 * @param width
	 * @param height
	 */
	public final void setSize(int width, int height) {
		this.baseWidth = width;
		this.baseHeight = height;
	}

	/**
	 * タッチモーションを追加
	 * @param motion
	 */
	public final void addTouchMotion(TouchMotionManager.Motion motion) {
		touchMotionManager.addMotion(motion);
	}

	/**
	 * タッチモーションを削除
	 * @param listener
	 */
	public final void removeTouchMotion(TouchMotionManager.Motion listener) {
		touchMotionManager.removeMotion(listener);
	}

	// サウンド設定

	/**
	 * サウンド再生フラグを取得
	 * @return
	 */
	public final boolean isSoundPlay() {
		return isSoundPlay;
	}

	/**
	 * サウンド再生フラグを設定
	 * @param flag
	 */
	public final void setSoundPlay(boolean flag) {
		this.isSoundPlay = flag;
		if (isSoundPlay) {
			// サウンドを再生する
			resumeBgm();
		} else {
			// サウンドを停止する
			stopAllSe();
			stopBgm();
		}
	}

	/**
	 * BGMを再生する
	 * @param resId
	 * @param isLoop
	 */
	public final void playBgm(int resId, boolean isLoop) {
		if (bgmResId != resId) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			try {
				Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
				mediaPlayer.setDataSource(context, uri);
				mediaPlayer.prepare();
				// Set only after prepare succeeds, so a failed load is retried on the next call
				// with the same id.
				bgmResId = resId;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A track that failed to prepare is not started.
		if (isSoundPlay && bgmResId == resId) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.setLooping(isLoop);
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}
		}
	}

	/**
	 * BGM再生を再開する
	 */
	public final void resumeBgm() {
		if (isSoundPlay) {
			if (!mediaPlayer.isPlaying()) {
				if (bgmResId != 0) {
					mediaPlayer.start();
				}
			}
		}
	}

	/**
	 * BGMを停止する
	 */
	public final void stopBgm() {
		if (mediaPlayer.isPlaying()) {
			// Pauses rather than stops, so resumeBgm continues from the same position.
			mediaPlayer.pause();
		}
	}

	/**
	 * BGMを破棄する
	 */
	public final void releaseBgm() {
		stopBgm();
		// After this, no other BGM method may be called on this engine.
		mediaPlayer.release();
	}

	/**
	 * SEを読み込む
	 * @param resId
	 */
	public void loadSe(int resId) {
		if (soundPool == null) {
			// Created on first use with at most 10 simultaneous streams.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		}

		int id = soundPool.load(context, resId, 1);

		seId.put(resId, id);
		isLoadSe = true;
	}

	/**
	 * SEをロードする
	 */
	public void loadSeWait() {
		if (isLoadSe) {
			isLoadSe = false;
			// SEの情報を取得する
			Iterator<Integer> it = seId.keySet().iterator();
			while (it.hasNext()) {
				int id = seId.get(it.next());
				if (id != 0) {
					int stream = 0;
					int tries = 0;
					try {
						// 読み込みが終わるまで無音で再生を試みる
						do {
							// Plays each sample silently until SoundPool returns a nonzero stream,
							// which happens only once the sample has finished loading. The loop
							// retries every 10 ms for up to 5 seconds, so a sample that never loads
							// does not hold the game.
							stream = soundPool.play(id, 0, 0, 1, 0, 1);
							if (stream != 0) {
								break;
							}
							Thread.sleep(10);
						} while (++tries < 500);
					} catch (Exception e) {
					}
					if (stream > 0) {
						soundPool.stop(stream);
					}
				}
			}
		}
	}

	/**
	 * 効果音を再生する
	 * @param resId
	 */
	public void playSe(int resId) {
		if (isSoundPlay) {
			// 効果音を再生する
			int id = seId.get(resId);
			int str = soundPool.play(id, 1, 1, 0, 0, 1);
			// Only the latest stream per resource is kept, so stopSe stops just the most recent
			// playback of that sound.
			streamId.put(resId, str);
		}
	}

	/**
	 * 効果音を停止する
	 * @param resId
	 */
	public void stopSe(int resId) {
		soundPool.stop(streamId.get(resId));
	}

	/**
	 * 全ての効果音を停止する
	 */
	public void stopAllSe() {
		Set<Integer> keys = streamId.keySet();
		Iterator<Integer> it = keys.iterator();
		while (it.hasNext()) {
			Integer id = it.next();
			stopSe(id);
		}
	}

	/**
	 * 効果音リリース
	 */
	public void releaseAllSe() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * バイブレーション動作フラグ
	 * @return
	 */
	public boolean isVibration() {
		return isVibration;
	}

	/**
	 * バイブレーション動作フラグ設定
	 * @param isVibration
	 */
	public void setVibration(boolean isVibration) {
		this.isVibration = isVibration;
	}

	/**
	 * バイブレーション動作設定
	 * @param ms
	 */
	public void vibration(int ms) {
		if (isVibration()) {
			try {
				if (vib != null) {
					vib.vibrate(ms);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 場面変更
	 * @param next
	 * @param param
	 */
	public final void changeScene(int next, int param) {
		// Ignored when next equals the current scene.
		if (this.scene != next) {
			oldScene = this.scene;
			nextScene = next;
			nextSceneParam = param;
			changeTimeLine = 0;
			isSceneChanging = true;
		}
	}

	/**
	 * スレッドを開始する
	 */
	public final void startLoop() {
		// Starts only when the view has a size and no loop thread exists, so a second call while
		// running does nothing.
		if ((getWidth() != 0) && (getHeight() != 0) && (thread == null)) {
			thread = new Thread(mainRun);
			thread.start();
		}
	}

	/**
	 * スレッドを停止する
	 */
	public final void stopLoop() {
		if (thread != null) {
			// The loop checks this field each frame and exits on its next check, running
			// onStopLoop and destroyResource on its own thread; a loop started after this waits
			// for that.
			thread = null;
		}
	}

	/**
	 * スレッドを一時停止する
	 */
	public final void pauseLoop() {
		isPause = true;
	}

	/**
	 * スレッドの一時停止を再開する
	 */
	public final void resumeLoop() {
		isPause = false;
	}

	/**
	 * サーフェイスビューを取得する
	 * @return サーフェイスビュー
	 */
	public final SurfaceView getView() {
		return view;
	}

	/**
	 * 現在の場面を取得する
	 * @return scene
	 */
	public final int getScene() {
		return scene;
	}

	/**
	 * 現在の時間を取得する
	 * @return timeline
	 */
	public final int getTimeline() {
		return timeLine;
	}

	/**
	 * タイムラインを設定する
	 * @param t
	 */
	public final void setTimeline(int t) {
		timeLine = t;
	}

	/**
	 * ゲーム基準の横幅を取得
	 * @return 横幅
	 */
	public final int getBaseWidth() {
		return baseWidth;
	}

	/**
	 * ゲーム基準の縦幅を取得
	 * @return 縦幅
	 */
	public final int getBaseHeight() {
		return baseHeight;
	}

	/**
	 * 描画X開始位置を取得
	 * @return 描画X開始位置
	 */
	public final int getDrawX() {
		// Converts the screen offset into base coordinates, e.g. 400 / 1.5 gives 266.
		return (int) (g.getStartX() / g.getScaleX());
	}

	/**
	 * 描画Y開始位置を取得
	 * @return 描画Y開始位置
	 */
	public final int getDrawY() {
		return (int) (g.getStartY() / g.getScaleY());
	}

	/**
	 * 描画横幅を取得
	 * @return 描画横幅
	 */
	public final int getDrawWidth() {
		return drawWidth;
	}

	/**
	 * 描画縦幅を取得
	 * @return 描画縦幅
	 */
	public final int getDrawHeight() {
		return drawHeight;
	}

	/**
	 * ビューのサイズを設定
	 * @param width
	 * @param height
	 */
	public final void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * ビューの横幅を取得
	 * @return
	 */
	public final int getWidth() {
		return viewWidth != 0 ? viewWidth : view.getWidth();
	}

	/**
	 * ビューの縦幅を取得
	 * @return
	 */
	public final int getHeight() {
		return viewHeight != 0 ? viewHeight : view.getHeight();
	}

	/**
	 * ループが有効かチェックする
	 * @return
	 */
	public final boolean isLoopActive() {
		return isLoopActive;
	}

	/**
	 * ポーズ中ならtrue
	 * @return
	 */
	public final boolean isPause() {
		return isPause;
	}

	/**
	 * 画面スケールをリセット
	 */
	private void resetScreenScale() {
		// スクリーンの倍化サイズ
		float x = 1, y = 1;
		int start_x = 0, start_y = 0;
		// 横方向スケール
		if (((fit & FIT_LEFT) == 0) && ((fit & FIT_RIGHT) == 0)) {
			// FIT_LEFT and FIT_RIGHT take the horizontal scale from the vertical one, and FIT_TOP
			// and FIT_BOTTOM do the reverse. FIT_RIGHT and FIT_BOTTOM also push the drawing to the
			// right or bottom edge. For example, with base 480x800, view 720x1600 and FIT_BOTTOM:
			// x = 1.5, y = 1.5, start_y = 1600 - 1200 = 400, and drawHeight = 1066.
			x = (float) getWidth() / (float)baseWidth;
		}
		// 縦方向スケール
		if (((fit & FIT_TOP) == 0) && ((fit & FIT_BOTTOM) == 0)) {
			y = (float) getHeight() / (float)baseHeight;
		}
		// 縦横比を固定
		if ((fit & FIT_LEFT) == FIT_LEFT) {
			x = y;
		} else if ((fit & FIT_RIGHT) == FIT_RIGHT) {
			x = y;
			start_x = getWidth() - (int) (baseWidth * x);
		}
		// 縦横比を固定
		if ((fit & FIT_TOP) == FIT_TOP) {
			y = x;
		} else if ((fit & FIT_BOTTOM) == FIT_BOTTOM) {
			y = x;
			start_y = getHeight() - (int) (baseHeight * y);
		}

		touchListener.setScale(x, y);
		touchListener.setStartPoint(start_x, start_y);
		g.setScale(x, y);
		g.setStartPoint(start_x, start_y);
		Image.setDispScale(x, y);
		drawWidth = (int) (getWidth() / x);
		drawHeight = (int) (getHeight() / y);
	}

	/**
	 * メインループを実行する
	 */
	private class MainRunnable implements Runnable {
		@Override
		public void run() {
			// A loop stopped just before still runs until its next check; it ends first.
			while (isLoopActive) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			//描画スレッドが起動中か
			isLoopActive = true;
			// メモリクリーン
			System.gc();

			// 画面スケールをリセット
			resetScreenScale();
			// Stores the measured size, so later getWidth and getHeight calls return these values
			// and not the live view size.
			setViewSize(getWidth(), getHeight());

			// リソースの読み込み
			gameLogic.readResource();
			// SEのロード
			loadSeWait();

			// onStartLoopFirst runs on the first loop start only, while onStartLoop runs on every
			// restart.
			if (isFirst) {
				isFirst = false;
				gameLogic.onStartLoopFirst();
			}
			gameLogic.onStartLoop();

			// Runs while this is the thread last started; stopLoop, or a newer start, ends it.
			for (;thread == Thread.currentThread();) {
				//ゲームループの開始時刻を記録
				long startTime = System.currentTimeMillis();

				if (isSceneChanging) {
					// 場面変更中
					Canvas canvas = holder.lockCanvas();
					try {
						// キャンバスとイメージをアタッチ
						g.setCanvas(canvas);

						// 前の画面を描画
						gameLogic.paint(scene, timeLine, g);
						// 特殊効果
						sceneChangeListener.paintSceneChangeing(g, oldScene, nextScene, changeTimeLine, nextSceneParam);

					} catch (Exception e) {
					}
					// アンロック (no canvas while the surface is gone)
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}

					// Painting continues while paused, but no state advances.
					if (!isPause) {
						// 場面変更
						if (scene != nextScene) {
							// The scene switches once the listener allows it. Until then the old
							// scene is painted with its timeLine frozen.
							if (sceneChangeListener.canSceneChange(oldScene, nextScene, changeTimeLine, nextSceneParam)) {
								timeLine = 0;
								scene = nextScene;
								gameLogic.sceneChangeing(oldScene, nextScene);
							}
						}

						// 場面変更終了
						if (sceneChangeListener.isSceneChangeEffectEnd(oldScene, nextScene, changeTimeLine, nextSceneParam)) {
							isSceneChanging = false;
						}

						// Advances only while unpaused, so pausing also freezes the transition
						// effect.
						changeTimeLine++;
					}
				} else {
					// 通常処理

					if (!isPause) {
						// メインロジック実行

						if (touchListener.isRaised()) {
							// setTouch and endEvent run every unpaused frame, even when no touch
							// was raised.
							gameLogic.touch(scene, timeLine, touchListener.getEvent());
						}

						// タッチのモーションを登録
						touchMotionManager.setTouch(touchListener.getEvent(), timeLine);
						touchListener.endEvent();
						gameLogic.mainLoop(scene, timeLine);
					}

					// ゲーム画面描画
					Canvas canvas = holder.lockCanvas();
					try {
						//キャンバスとイメージをアタッチ
						g.setCanvas(canvas);

						//ゲーム画面描画
						gameLogic.paint(scene, timeLine, g);

					} catch (Exception e) {
					}
					// アンロック (no canvas while the surface is gone)
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}

					if (!isPause) {
						//タイムラインの加算
						timeLine++;
						// Keeps timeLine from overflowing an int. 1000001 becomes 100001, so a
						// pattern like timeLine % n stays in step whenever n divides 900000.
						if (timeLine > 1000000) {
							timeLine = timeLine - 900000;
						}
					}
				}

				// スレッドが破棄された場合終了
				if(thread != Thread.currentThread()){
					break;
				}
				//ウェイト
				long diff = System.currentTimeMillis() - startTime;
				//ゲームループの終了時刻との差を計算
				if (wait - diff > 0) {
					try {
						Thread.sleep(wait - diff);
					} catch (InterruptedException e) {
					}
				}
			}

			// ループ終了
			gameLogic.onStopLoop();

			// リソースの破棄
			gameLogic.destroyResource();

			// メモリクリーン
			System.gc();

			isLoopActive = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A finished track clears the id, so resumeBgm will not restart it and playBgm reloads it.
		bgmResId = 0;
	}
}
