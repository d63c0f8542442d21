/*
 * Provides an abstract game Activity that owns a GameEngine and hands most calls (scene, timeline,
 * sound, vibration, touch motions, loop control) straight to it. It also supplies default
 * scene-change effects: a fade through black or white, and a zigzag black polygon swept across the
 * screen. A pause menu is kept as three parallel lists and shown as a dialog on the MENU key or
 * after the activity resumes. The engine exists only after onCreate (or setEngine), so the
 * forwarding methods need one of those to have run first. Fit and size values set before that are
 * stored and replayed in onCreate.
 */
package jp.dorrevex.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import jp.dorrevex.ActionEvent;
import jp.dorrevex.ActionListener;
import jp.dorrevex.Const;
import jp.dorrevex.Util;
import jp.dorrevex.game.event.SceneChangeListener;
import jp.dorrevex.game.event.TouchMotionManager;
import jp.dorrevex.game.graphics.Graphics;
import jp.dorrevex.game.graphics.Image;

public abstract class GameActivity extends Activity implements GameLogic, SceneChangeListener{
	/**
	 * Only these four values are recognised; any other effect makes canSceneChange and
	 * isSceneChangeEffectEnd both return false.
	 */
	public static final int EFFECT_NONE       =  0;	
	public static final int EFFECT_BLACKOUT   = -1;	
	public static final int EFFECT_WHITEOUT   = -2;	
	public static final int EFFECT_WAVE       = -3;	
	/**
	 * Each effect takes this many frames, and its midpoint (15) is where the scene may switch.
	 */
	private static final int BLACKOUT_FRAMES = 30;
	private static final int WAVE_FRAMES = 30;
	private static final int DEFAULT_WIDTH = 480,DEFAULT_HEIGHT = 800;
	/**
	 * Holds 22 outline points, 11 rows on each edge. They are static, so every instance shares
	 * them, and setSize rebuilds them.
	 */
	private static final int[] WAVE_X = new int[22];
	private static final int[] WAVE_Y = new int[22];
	private static int WAVE_SIZE;
	
	private GameEngine engine;
	private int fps;
	/**
	 * The fit, width and height fields keep the requested values so that onCreate can pass them to
	 * the engine once it exists.
	 */
	private int fit = Const.FIT_FILL_HORIZONTAL | Const.FIT_TOP;
	private int width = DEFAULT_WIDTH;
	private int height = DEFAULT_HEIGHT;
	private Util util;
	private int layoutId,surfaceViewId;
	
	/**
	 * 画面効果を指定して、シーンが変化可能かどうか指定します。
	 * @param oldScene 保留を建てる前のシーン
	 * @param newScene 保留後にくるシーン
	 * @param changeTimeLine 保留が建ってからのタイムライン
	 * @param effect 画面効果(BLACKOUT：暗転,WHITEOUT：明転)
	 * @return 変化できればtrue
	 */
	public boolean canSceneChange(int oldScene,int newScene,int changeTimeLine,int effect){
		// With BLACKOUT_FRAMES = 30, a fade allows the switch from timeline 15 on, when the screen
		// is fully covered, and EFFECT_NONE allows it at once.
		return effect == EFFECT_NONE ||
				((effect == EFFECT_BLACKOUT || effect == EFFECT_WHITEOUT) && (changeTimeLine >= BLACKOUT_FRAMES/2)) ||
				effect == EFFECT_WAVE && (changeTimeLine >= WAVE_FRAMES/2);
	}
	
	/**
	 * 画面効果を指定して、シーン変化が完全に終了したか否か指定します。
	 * @param oldScene 保留を建てる前のシーン
	 * @param newScene 保留後にくるシーン
	 * @param changeTimeLine 保留が建ってからのタイムライン
	 * @param effect 画面効果(BLACKOUT：暗転,WHITEOUT：明転)
	 * @return 変化し、すべての演出が終了すればtrue
	 */
	public boolean isSceneChangeEffectEnd(int oldScene,int newScene,int changeTimeLine,int effect){
		// The effect ends at timeline 30, the full length, while the switch itself happens at the
		// midpoint.
		return effect == EFFECT_NONE ||
				((effect == EFFECT_BLACKOUT || effect == EFFECT_WHITEOUT) && (changeTimeLine >= BLACKOUT_FRAMES)) ||
				effect == EFFECT_WAVE && (changeTimeLine >= WAVE_FRAMES);
	}
	
	/**
	 * 画面効果を指定して、シーン変化の画面効果を描画します。
	 */
	public void paintSceneChangeing(Graphics g,int oldScene,int newScene,int changeTimeLine,int effect){
		int color = 0,alpha = 0;
		
		if(effect == EFFECT_BLACKOUT || effect == EFFECT_WHITEOUT){
			color = effect == EFFECT_BLACKOUT ? 0 : 255;
			// Alpha rises then falls, for example timeline 5 gives 5*255/15 = 85, timeline 15
			// gives 255, and timeline 20 gives 255 - 5*255/15 = 170.
			if(changeTimeLine < BLACKOUT_FRAMES/2)
				alpha = changeTimeLine * 255 / (BLACKOUT_FRAMES/2);
			else alpha = 255 - (changeTimeLine-(BLACKOUT_FRAMES/2)) * 255 / (BLACKOUT_FRAMES/2);
			// At timeline 30 alpha is 0 and after that it goes negative, so nothing is drawn.
			if (alpha > 0) {
				g.setColor(color, color, color, alpha);
				g.fillRect();
			}
		}
		if(effect == EFFECT_WAVE){
			// The outline's last left-edge row lies at the draw height, known once the loop runs.
			if(WAVE_Y[WAVE_Y.length/2 - 1] != getDrawHeight()) setSize(this.width, this.height);
			g.setColor(0, 0, 0);
			// The local width shadows the field. With a 480x800 draw area, WAVE_SIZE is 72, sx is
			// 552 and width is 144 + 552 + 480 = 1176.
			int sx = WAVE_SIZE+getDrawWidth();
			int width = WAVE_SIZE*2+sx+getDrawWidth();
			// The offset falls linearly from sx at timeline 0 by the whole width over WAVE_FRAMES.
			// In the example, timeline 15 gives 552 - 588 = -36.
			int x = sx - (width*changeTimeLine/WAVE_FRAMES);
			g.fillPolygon(WAVE_X,WAVE_Y,x,0);
		}
	}
	
	/**
	 * 表示するゲーム画面のサイズを調整します{@link #setSize(int, int)}の前に呼び出す必要があります。
	 * 0を指定→調整しない。デフォルトはFIT_FILL_HORIZONTAL | FIT_TOPで、横幅に合わせて上端に揃えます
	 * @param fit
	 */
	public final void setDrawAreaFit(int fit){
		this.fit = fit;
		// Before onCreate the value is only stored, and onCreate applies it.
		if(engine != null)engine.setDrawAreaFit(fit);
	}
	
	/**
	 * このゲームのfpsを取得します。
	 * @return 描画速度(fps)
	 */
	public final int getFps() {
		return fps;
	}
	
	/**
	 * このゲームのユーティリティクラスを取得します。
	 * @return ユーティリティ
	 */
	public final Util getUtil(){
		return util;
	}
	
	/**
	 * このゲームで使われるタッチパネルのviewを取得します。
	 * @return 描画View
	 */
	public final SurfaceView getView(){
		// These forwarders dereference engine directly, so calling them before onCreate or
		// setEngine throws NullPointerException.
		return engine.getView();
	}
	
	/**
	 * 画面左上のX座標を取得します。フルモードでない場合、画面左上が0,0とは限りません
	 * @return X座標
	 */
	public final int getDrawX(){
		return engine.getDrawX();
	}
	
	/**
	 * 画面左上のY座標を取得します。フルモードでない場合、画面左上が0,0であるとは限りません
	 * @return Y座標
	 */
	public final int getDrawY(){
		return engine.getDrawY();
	}
	
	/**
	 * 画面の描画幅を取得します。フルモードの場合は画面幅の実寸法を取得します。
	 * @return 幅
	 */
	public final int getDrawWidth(){
		return engine.getDrawWidth();
	}
	
	/**
	 * 画面の描画高さを取得します。フルモードの場合は画面高さの実寸法を取得します。
	 * @return 高さ
	 */
	public final int getDrawHeight(){
		return engine.getDrawHeight();
	}
	
	/**
	 * 画面幅(イメージ上)を取得します。
	 * @return
	 */
	public final int getWidth(){
		return engine.getBaseWidth();
	}
	
	/**
	 * 画面高さ(イメージ上)を取得します。
	 * @return
	 */
	public final int getHeight(){
		return engine.getBaseHeight();
	}
	
	/**
	 * 描画領域のサイズを指定します。
	 * この値がどう反映するのかは{@link #setDrawAreaFit(int)}の値に依存します
	 * @param width
	 * @param height
	 */
	public final void setSize(int width,int height){
		this.width = width;
		this.height = height;
		if(engine != null){
			engine.setSize(width,height);
			// Once the engine exists, the wave uses the engine's draw height, but the width stays
			// the value passed in.
			height = getDrawHeight();
		}
		int pair = WAVE_Y.length / 2;
		// For example, height 800 gives WAVE_SIZE = 800/11 = 72, and rows at y = 800*i/10, which
		// is 0, 80, ... 800.
		WAVE_SIZE = height / pair;
		for(int i = 0 ; i < pair ; i++){
			int y = height*i/(pair-1);
			WAVE_Y[i] = y;
			// The left edge, indices 0 to 10 from top to bottom, alternates x between WAVE_SIZE on
			// even rows and 0 on odd rows to make the zigzag.
			WAVE_X[i] = ((i+1)%2)*WAVE_SIZE;
			WAVE_Y[WAVE_Y.length-1-i] = y;
			// The right edge fills indices 21 down to 11 with the same rows, so the outline runs
			// back up. Its x is WAVE_SIZE+width on even rows and 2*WAVE_SIZE+width on odd rows.
			WAVE_X[WAVE_Y.length-1-i] = WAVE_SIZE + width + (i%2)*WAVE_SIZE;
		}
	}
	
	/**
	 * 現在のシーン番号を取得します。
	 * @return シーン番号
	 */
	public final int getScene(){
		return engine.getScene();
	}
	
	/**
	 * シーンに入ってからのタイムラインを取得します
	 * シーン変化の途中でも変化するわけではなく、初期値から1づつ値が増えていきます
	 * @return タイムライン
	 */
	public final int getTimeline(){
		return engine.getTimeline();
	}
	
	/**
	 * シーン開始からのタイムラインを任意の値に変更します
	 * @param time タイムライン
	 */
	public final void setTimeline(int time){
		engine.setTimeline(time);
	}
	
	/**
	 * 現在サウンドが再生中かどうかを取得します
	 * @return
	 */
	public final boolean isSoundPlay(){
		return engine.isSoundPlay();
	}
	
	/**
	 * サウンド再生の許可／禁止を設定します。
	 * @param isSoundPlay 許可する場合はtrue
	 */
	public final void setSoundPlay(boolean isSoundPlay){
		engine.setSoundPlay(isSoundPlay);
	}
	
	/**
	 * 現在バイブレーションが有効かどうかを取得します
	 * @return
	 */
	public final boolean isVibration(){
		return engine.isVibration();
	}
	
	/**
	 * バイブレーションの有効/無効を設定します。
	 * @param isVibration 有効なときはtrue
	 */
	public final void setVibration(boolean isVibration){
		engine.setVibration(isVibration);
	}
	
	/**
	 * バイブレーションさせます。
	 * @param ms 振動させる時間(ミリ秒)
	 */
	public final void vibration(int ms){
		engine.vibration(ms);
	}
	/**
	 * SEを読み込みます
	 * @param resId SEのresId
	 */
	public final void loadSe(int resId){
		engine.loadSe(resId);
	}
	
	/**
	 * 読み込んだSEをすべて破棄します。
	 */
	public final void releaseAllSe(){
		engine.releaseAllSe();
	}
	
	/**
	 * R.drawable.***で指定された画像ファイルを読み込みます。
	 * @param resId drawableのid
	 * @param scale 画像の倍率
	 * @return 読み込んだImage
	 */
	public final Image readImage(int resId,float scale){
		// Only needs the Activity as context, not the engine, so it works before onCreate.
		return new Image(this,resId,scale);
	}
	
	/**
	 * SEを再生します
	 * @param resId SEのresId
	 */
	public final void playSe(int resId){
		engine.playSe(resId);
	}
	
	/**
	 * BGMを再生します
	 * @param resId BGMのresId
	 */
	public final void playBgm(int resId,boolean isLoop){
		engine.playBgm(resId,isLoop);
	}
	
	/**
	 * BGMを再開します。BGMが設定されている場合のみ、有効な命令です
	 */
	public final void resumeBgm(){
		engine.resumeBgm();
	}
	
	/**
	 * BGMをストップさせます。
	 */
	public final void stopBgm(){
		engine.stopBgm();
	}
	
	public final void recycle(Image img){
		if(img != null)img.close();
	}
	
	public final void recycle(Image[] img){
		if(img != null){
			for(int i = 0 ; i < img.length ; i++){
				if(img[i] != null)img[i].close();
			}
		}
	}
	
	/**
	 * Null elements are skipped, but every row must be non-null, since its length is read.
	 */
	public final void recycle(Image[][] img){
		if(img != null){
			for(int i = 0 ; i < img.length ; i++){
				for(int j = 0 ; j < img[i].length ; j++){
					if(img[i][j] != null)img[i][j].close();
				}
			}
		}
	}
	
	public final void addTouchMotion(TouchMotionManager.Motion motion){
		engine.addTouchMotion(motion);
	}
	
	public final void removeTouchMotion(TouchMotionManager.Motion motion){
		engine.removeTouchMotion(motion);
	}
	
	public final void changeScene(int nextScene,int effect){
		engine.changeScene(nextScene,effect);
	}

	public final void pauseLoop(){
		engine.pauseLoop();
	}
	
	public final void resumeLoop(){
		engine.resumeLoop();
	}
	
	/**
	 * These three lists are kept in step by index: label, action and skip flag. Every add and
	 * remove touches all three.
	 */
	private ArrayList<CharSequence> pauseMenus;
	private ArrayList<ActionListener> pauseActions;
	private ArrayList<Boolean> pauseSkipNextPause;
	private boolean isPauseMenu;
	private boolean isSkipNextPause;
	
	public final void addPauseMenu(String lbl,ActionListener action){
		addPauseMenu(lbl,action,false);
	}
	
	public final void addPauseMenu(String lbl,ActionListener action,boolean isSkipNext){
		// The lists are created on first add. Until then, setPauseMenuLabel, removePauseMenu and
		// clearPauseMenu would throw NullPointerException.
		if(pauseMenus == null){
			pauseMenus = new ArrayList<CharSequence>();
			pauseActions = new ArrayList<ActionListener>();
			pauseSkipNextPause = new ArrayList<Boolean>();
		}
		pauseMenus.add(lbl);
		pauseActions.add(action);
		pauseSkipNextPause.add(isSkipNext);
	}
	
	public final void addPauseMenu(int pos,String lbl,ActionListener action){
		addPauseMenu(pos,lbl,action,false);
	}
	
	public final void addPauseMenu(int pos,String lbl,ActionListener action,boolean isSkipNext){
		if(pauseMenus == null){
			pauseMenus = new ArrayList<CharSequence>();
			pauseActions = new ArrayList<ActionListener>();
			pauseSkipNextPause = new ArrayList<Boolean>();
		}
		// pos must lie between 0 and the current size, or ArrayList throws
		// IndexOutOfBoundsException.
		pauseMenus.add(pos,lbl);
		pauseActions.add(pos,action);
		pauseSkipNextPause.add(pos,isSkipNext);
	}
	
	public final void setPauseMenuLabel(int pos,String lbl){
		pauseMenus.set(pos,lbl);
	}
	
	public final void removePauseMenu(String lbl){
		// The label must be present, since indexOf gives -1 otherwise and remove(-1) throws. With
		// duplicate labels, only the first is removed.
		int index = pauseMenus.indexOf(lbl);
		pauseMenus.remove(index);
		pauseActions.remove(index);
		pauseSkipNextPause.remove(index);
	}
	
	public final void clearPauseMenu(){
		pauseMenus.clear();
		pauseActions.clear();
		pauseSkipNextPause.clear();
	}
	
	public String[] getPauseMenuLabels(){
		// Returns null if no item was ever added. toArray into String[] works because every add
		// stores a String.
		return pauseMenus == null ? null : pauseMenus.toArray(new String[pauseMenus.size()]);
	}
	
	public ActionListener[] getPauseMenuActions(){
		return pauseActions == null ? null : pauseActions.toArray(new ActionListener[pauseActions.size()]);
	}
	
	public void showPauseDialog() {
		// A pending skip request swallows exactly one call, which only clears the flag.
		if(isSkipNextPause)isSkipNextPause = false;
		else{
			final String[] menuLabels = getPauseMenuLabels();
			final ActionListener[] menuActions = getPauseMenuActions();
			// Copies are taken now, so edits to the lists while the dialog is open do not shift
			// the indices the click handler uses.
			final Boolean[] menuSkips = pauseSkipNextPause == null ? null : pauseSkipNextPause.toArray(new Boolean[0]);
			// The dialog is not shown if the menu is empty or the engine is already paused.
			if(menuLabels != null && menuLabels.length > 0 && !engine.isPause()){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("PAUSE MENU");
				dialog.setItems(menuLabels,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface d, int n){
						// Resumes the loop before running the action, and the action gets an
						// ActionEvent carrying the label and the item index.
						engine.resumeLoop();
						final ActionListener action = menuActions[n];
						action.onAction(new ActionEvent(0,menuLabels[n],n));
						// The chosen item's skip flag, as the menu was shown.
						isSkipNextPause = menuSkips[n];
					}
				});
				dialog.setPositiveButton(Util.isJapan()?"ゲームに戻る" : "Resume", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						engine.resumeLoop();
					}
				});
				// With cancel disabled, the dialog can only close through an item or the resume
				// button, and both restart the loop.
				dialog.setCancelable(false);
				dialog.create();
				dialog.show();
				// The loop is paused after show(), so the game stops behind the open dialog.
				engine.pauseLoop();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent (KeyEvent event){
		boolean ret = true;
		
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			//デフォルトでは『戻る』ボタンを無効化する
			//戻ると Activity が消えて別のものにとってかわられる
		}
		else if(event.getKeyCode()==KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
			// Only ACTION_DOWN opens the menu, and the matching MENU key-up falls through to
			// super.
			showPauseDialog();
		}else ret = super.dispatchKeyEvent(event);
		
		return ret;
	}
	/**
	 * Android creates activities through a no-argument constructor, so a subclass must supply one
	 * that passes fps and the layout and SurfaceView resource ids here.
	 */
	public GameActivity(int fps,int layoutId,int surfaceViewId){
		this.fps = fps;
		this.layoutId = layoutId;
		this.surfaceViewId = surfaceViewId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
	    // The title feature must be requested before setContentView adds content.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);		
	    getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN,	
	            WindowManager.LayoutParams.FLAG_FULLSCREEN
	    );
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// The engine is built after setContentView, so findViewById can find the SurfaceView in
		// the inflated layout.
		engine = new GameEngine(fps,this,this,this,(SurfaceView)findViewById(surfaceViewId));
		util = new Util(this);
		// Fit is applied before size, as setDrawAreaFit requires, and the wave outline is rebuilt
		// from the draw height.
		setDrawAreaFit(fit);
		setSize(width,height);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		engine.startLoop();
		// The flag set in onPause makes the pause menu appear once after each return to the
		// foreground.
		if(isPauseMenu) {
			isPauseMenu = false;
			showPauseDialog();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		engine.stopLoop();
		isPauseMenu = true;
		// Blocks the UI thread, polling every 10 ms until the loop reports it has stopped.
		// Interrupts are ignored and the polling carries on.
		while(engine.isLoopActive()){
			try { Thread.sleep(10); } catch(InterruptedException e){}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the BGM and all loaded SE. The cleared flag keeps a later onResume from reopening
		// the menu.
		engine.releaseBgm();
		engine.releaseAllSe();
		isPauseMenu = false;
	}

	/* package */ void setEngine(GameEngine engine) {
		// Replaces the engine. Calling this before onCreate has no lasting effect, because
		// onCreate builds and assigns a new one.
		this.engine = engine;
	}
	
}
