/*
 * Plays a scripted intro as numbered scenes on a 480x800 canvas at 20 frames per second, where
 * each scene's frame counter drives the animation. mainLoop updates shared fields such as the
 * UFO's position, scale, angle and image, the background scroll, the light particles and the
 * message alpha, and paint draws only from those fields. Scene 1 resets the positions in
 * sceneChangeing. Message scenes fade the text in, hold it, fade it out and then advance, while
 * animated scenes advance after a fixed number of frames or once every particle has left the
 * screen. Holding a touch fast-forwards, and the skip label or the end of scene 15 closes the
 * activity.
 */
package jp.dorrevex.casual.bamboohunting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import jp.dorrevex.MathUtil;
import jp.dorrevex.UIHandler;
import jp.dorrevex.Util;
import jp.dorrevex.game.GameActivity;
import jp.dorrevex.game.event.TouchEvent;
import jp.dorrevex.game.graphics.Graphics;
import jp.dorrevex.game.graphics.Image;

/**
 * オープニング
 */
public class Opening extends GameActivity {
	/** 秒間フレーム数 */
	private static final int FPS = 20;
	/** 画面幅 */
	private static final int WIDTH = 480;
	/** 画面高さ */
	private static final int HEIGHT = 800;
	/** メッセージ */
	private static final int SCENE1 = 1;
	/** メッセージ */
	private static final int SCENE2 = 2;
	/** UFO登場 */
	private static final int SCENE3 = 3;
	/** メッセージ */
	private static final int SCENE4 = 4;
	/** メッセージ */
	private static final int SCENE5 = 5;
	/** UFO移動＆スクロール */
	private static final int SCENE6 = 6;
	/** UFO発光 */
	private static final int SCENE7 = 7;
	/** メッセージ */
	private static final int SCENE8 = 8;
	/** 竹から発光 */
	private static final int SCENE9 = 9;
	/** メッセージ＋UFO発光停止 */
	private static final int SCENE10 = 10;
	/** UFO退避 */
	private static final int SCENE11 = 11;
	/** メッセージ */
	private static final int SCENE12 = 12;
	/** メッセージ */
	private static final int SCENE13 = 13;
	/** メッセージ */
	private static final int SCENE14 = 14;
	/** スキップ非表示 */
	private static final int SCENE15 = 15;
	/** 終了 */
	private static final int SCENE_END = 16;
	/** メッセージを閉じ始めるフレーム */
	private static final int MSG_CLOSE_FRAME = 60;
	/** UFO初期位置X */
	private static final int UFO_START_X = 360;
	/** UFO初期位置Y */
	private static final int UFO_START_Y = 160;
	/** UFO揺れ角度 */
	private static final int UFO_ANGLE[] = {0, 5, 10, 5, 0, -5, -10, -5};
	/** 背景画像 */
	private Image bgImg;
	/** 背景画像Y座標 */
	private int bgY;
	/** 背景画像幅 */
	private int bgW;
	/** 背景画像高さ */
	private int bgH;
	/** 接地画像 */
	private Image bottomImg;
	/** 接地画像Y座標 */
	private int bottomY;
	/** 接地画像幅 */
	private int bottomW;
	/** 接地画像高さ */
	private int bottomH;
	/** UFO画像 */
	private Image[] ufoImg;
	/** UFO座標位置X */
	private int ufoX;
	/** UFO座標位置Y */
	private int ufoY;
	/** UFO拡大率 */
	private float ufoScale;
	/** UFO角度 */
	private int ufoAngle;
	/** UFOステータス */
	private int ufoState;
	/** メッセージ表示中 */
	private boolean isShowMsg;
	/** メッセージ透明度 */
	private int msgAlpha;
	/** 加速中 */
	private boolean isSpeedUp;
	/** かぐや姫光画像 */
	private Image kaguyaImg;
	/** かぐや姫光座標 */
	private int[][] kaguyaLoc = new int[30][4];// x,y,x増分,y増分
	/** 男 */
	private Image manImg;

	/**
	 * コンストラクタ
	 */
	public Opening() {
		// Passes the frame rate, the layout and the id of the view that hosts the drawing, then
		// fits the 480x800 logical size to fill the width, anchored at the top.
		super(FPS, R.layout.opening, R.id.openingView);
		setSize(WIDTH, HEIGHT);
		setDrawAreaFit(Const.FIT_FILL_HORIZONTAL | Const.FIT_TOP);
	}

	/**
	 * メッセージ表示
	 */
	public void showMsg(final String msg) {
		// The TextView is changed on the UI thread through a post, while the flag is set at once
		// so the next mainLoop frame starts the fade-in.
		new UIHandler() {
			@Override
			public void run() {
				TextView txtMsg = (TextView) findViewById(R.id.txtMsg);
				txtMsg.setText(msg);
			}
		}.post();
		isShowMsg = true;
	}

	/**
	 * メッセージ非表示
	 */
	public void hideMsg() {
		// Only clears the flag, after which mainLoop fades msgAlpha to 0 and then moves to the
		// next scene.
		isShowMsg = false;
	}

	/**
	 * アクティビティを終了
	 */
	public void closeActivity() {
		// Opens Main first only when this activity was started for a result by a class whose name
		// ends in "Splash"; otherwise finish just returns to the caller.
		if (getCallingActivity() != null && getCallingActivity().getClassName().endsWith("Splash")) {
			Intent intent = new Intent(getApplication(), Main.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 次シーンへ
	 */
	public void nextScene() {
		// Scene 16 is never entered, so advancing past scene 15 closes the activity instead.
		if (getScene() + 1 == SCENE_END) {
			closeActivity();
		} else {
			changeScene(getScene() + 1, EFFECT_NONE);
		}
	}

	@Override
	public void readResource() {
		bgImg = new Image(this, R.drawable.op, 1f);
		bottomImg = new Image(this, R.drawable.op_bottom, 1f);
		ufoImg = new Image[]{
			new Image(this, R.drawable.ufo1, 1f),
			new Image(this, R.drawable.ufo2, 1f)
		};
		kaguyaImg = new Image(this, R.drawable.op_kaguya, 1f);
		manImg = new Image(this, R.drawable.man, 1f);
	}

	@Override
	public void destroyResource() {
		recycle(bgImg);
		bgImg = null;
		recycle(bottomImg);
		bottomImg = null;
		recycle(ufoImg);
		ufoImg = null;
		recycle(kaguyaImg);
		kaguyaImg = null;
		recycle(manImg);
		manImg = null;
	}

	@Override
	public void onStartLoopFirst() {
		playBgm(R.raw.opening, true);
		// The listener removes itself first so that a second tap cannot close twice; it vibrates
		// only if the stored vibration flag is true, which defaults to true.
		findViewById(R.id.txtSkip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.txtSkip).setOnClickListener(null);
				SharedPreferences sp = getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE);
				if (sp.getBoolean(Const.SP_VIB, true)) {
					new Util(Opening.this).vib(100);
				}
				closeActivity();
			}
		});
		changeScene(SCENE1, EFFECT_NONE);
	}

	@Override
	public void onStartLoop() {
		resumeBgm();
	}

	@Override
	public void onStopLoop() {
		stopBgm();
	}

	@Override
	public void sceneChangeing(int oldScene, int newScene) {
		if (newScene == SCENE1) {
			bgY = 0;
			bgW = getWidth();
			// Keeps the aspect ratio at full width; for example, a 240x400 image drawn 480 wide
			// gets a height of 800.
			bgH = bgImg.getHeight() * getWidth() / bgImg.getWidth();
			bottomY = 0;
			bottomW = getWidth();
			bottomH = bottomImg.getHeight() * getWidth() / bottomImg.getWidth();
			ufoX = UFO_START_X;
			ufoY = UFO_START_Y;
			ufoScale = 0;
			// All 30 particles start at (240, 320) with a step of length 20 at an angle drawn from
			// [240, 300).
			for (int i = 0; i < kaguyaLoc.length; i++) {
				kaguyaLoc[i][0] = 240;
				kaguyaLoc[i][1] = 320;
				float angle = 270 + (float)Math.random() * 60 - 30;
				kaguyaLoc[i][2] = (int)MathUtil.getAddX(20, angle);
				kaguyaLoc[i][3] = (int)MathUtil.getAddY(20, angle);
			}
		}
	}

	@Override
	public void touch(int scene, int timeLine, TouchEvent event) {
		if (event.isPressed()) {
			isSpeedUp = true;
		}
		if (event.isReleased()) {
			isSpeedUp = false;
		}
	}

	@Override
	public void mainLoop(int scene, int timeLine) {
		//----- メッセージ制御
		if (timeLine == 0) {
			if (scene == SCENE1) {
				showMsg(getString(R.string.op1));
			}
			if (scene == SCENE2) {
				showMsg(getString(R.string.op2));
			}
			if (scene == SCENE4) {
				showMsg(getString(R.string.op3));
			}
			if (scene == SCENE5) {
				showMsg(getString(R.string.op4));
			}
			if (scene == SCENE8) {
				showMsg(getString(R.string.op5));
			}
			if (scene == SCENE10) {
				ufoState = 0;
				showMsg(getString(R.string.op6));
			}
			if (scene == SCENE11) {
				showMsg(getString(R.string.op7));
			}
			if (scene == SCENE12) {
				showMsg(getString(R.string.op8));
			}
			if (scene == SCENE13) {
				showMsg(getString(R.string.op9));
			}
			if (scene == SCENE14) {
				showMsg(getString(R.string.op10));
			}
			if (scene == SCENE15) {
				new UIHandler() {
					@Override
					public void run() {
						findViewById(R.id.txtSkip).setVisibility(View.GONE);
					}
				}.post();
			}
		}
		//----- シーン制御
		if (scene == SCENE3) {
			// The scale grows 0.025 per frame and reaches 1 at frame 40, the same frame the scene
			// ends, while the angle cycles through the 8-step sway.
			ufoScale = Math.min(timeLine * 0.025f, 1f);
			ufoAngle = UFO_ANGLE[timeLine % UFO_ANGLE.length];
			ufoY = UFO_START_Y;
			//シーン遷移
			if (timeLine >= 40) {
				nextScene();
			}
		}
		if (scene == SCENE6) {
			// At frame 120 this gives a background at -120, the ground at -360 and the UFO at
			// (240, 400), which is where scene 11 picks it up; the clamp keeps positions bounded
			// when fast-forward jumps the frame count.
			timeLine = Math.min(timeLine, 160);
			bgY = -timeLine;
			ufoY = UFO_START_Y + timeLine * 2;
			ufoX = UFO_START_X - timeLine;
			ufoAngle = UFO_ANGLE[timeLine % UFO_ANGLE.length];
			bottomY = -timeLine * 3;
			//シーン遷移
			if (timeLine >= 120) {
				nextScene();
			}
		}
		if (scene == SCENE7) {
			// Image index 1 selects the second UFO image in paint.
			ufoState = 1;
			//シーン遷移
			if (timeLine >= 20) {
				nextScene();
			}
		}
		if (scene == SCENE9) {
			boolean isIn = false;
			// One more particle is released every 2 frames until all 30 move, and the scene ends
			// only when every released particle's y has reached the draw height or below.
			for (int i = 0; i <= Math.min(timeLine / 2, kaguyaLoc.length - 1); i++) {
				kaguyaLoc[i][0] += kaguyaLoc[i][2];
				kaguyaLoc[i][1] += kaguyaLoc[i][3];
				if (kaguyaLoc[i][1] < getDrawHeight()) {
					isIn = true;
				}
			}
			//シーン遷移
			if (!isIn) {
				nextScene();
			}
		}
		if (scene == SCENE11) {
			// Starts from (240, 400) and drifts 1 pixel left and 1 down per frame until the
			// message fade ends the scene.
			ufoY = timeLine + 400;
			ufoX = 240 - timeLine;
			ufoAngle = UFO_ANGLE[timeLine % UFO_ANGLE.length];
		}
		if (scene == SCENE12) {
			ufoAngle = 0;
		}
		if (scene == SCENE15) {
			//シーン遷移
			if (timeLine >= 20) {
				nextScene();
			}
		}
		//----- メッセージ表示制御
		if (isShowMsg || msgAlpha > 0) {
			if (isShowMsg) {
				msgAlpha = Math.min(timeLine * 15, 255);
			} else {
				msgAlpha = Math.max(255 - (timeLine - MSG_CLOSE_FRAME) * 15, 0);
				if (msgAlpha == 0) {
					nextScene();
				}
			}
			if (timeLine >= MSG_CLOSE_FRAME && isShowMsg) {
				hideMsg();
			}
			new UIHandler() {
				@Override
				public void run() {
					TextView textView = (TextView) findViewById(R.id.txtMsg);
					textView.setTextColor(Color.argb(msgAlpha, 0xFF, 0xFF, 0xFF));
					// The background alpha is scaled to a maximum of 170, so the box stays
					// translucent while the text is opaque.
					textView.setBackgroundColor(Color.argb(msgAlpha * 170 / 255, 0, 0, 0));
				}
			}.post();
		}
		//----- 加速
		if (isSpeedUp) {
			// Jumps the counter 4 ahead of the value used this frame, which in scene 6 is the
			// clamped value.
			setTimeline(timeLine + 4);
		}
	}

	@Override
	public void paint(int scene, int timeLine, Graphics g) {
		g.setColor(9, 19, 41);
		g.fillRect();
		g.drawImage(bgImg, 0, bgY, bgW, bgH);
		// Starts just below the bottom edge and rises 3 pixels per frame as bottomY goes negative.
		g.drawImage(bottomImg, 0, getDrawHeight() + bottomY, bottomW, bottomH);
		//かぐや姫
		if (scene == SCENE9) {
			for (int i = 0; i < kaguyaLoc.length; i++) {
				int x = kaguyaLoc[i][0];
				int y = kaguyaLoc[i][1];
				// A particle is opaque 255 or more pixels above the bottom edge and fades to 0 as
				// it reaches it.
				int alpha = Math.max(Math.min(getDrawHeight() - y, 255), 0);
				kaguyaImg.setAlpha(alpha);
				g.drawImage(kaguyaImg, x - kaguyaImg.getWidth() / 2, y - kaguyaImg.getHeight() / 2);
			}
		}
		//UFO
		if (scene >= SCENE3) {
			// ufoScale is 0 until scene 3 grows it; the rotation pivot is at half the source width
			// and 50.
			Image img = ufoImg[ufoState];
			int w = (int)(img.getWidth() * ufoScale);
			int h = (int)(img.getHeight() * ufoScale);
			int x = ufoX - w / 2;
			int y = ufoY - h / 2;
			g.drawImageRotation(img, x, y, w, h, img.getSrcWidth() / 2, 50, ufoAngle);
		}
		if (scene >= SCENE12) {
			if (scene == SCENE12) {
				// Fades in over 30 frames; later scenes keep the last alpha set on the image.
				manImg.setAlpha(Math.min(timeLine * 255 / 30, 255));
			}
			//男
			g.drawImage(manImg, 360, getDrawHeight() - 350);
		}
		//終了
		if (scene == SCENE15) {
			// Darkens to black over 20 frames, matching the 20 frames after which scene 15 ends.
			g.setColor(0, 0, 0, timeLine * 255 / 20);
			g.fillRect();
		}
	}
}
