package jp.dorrevex.game.event;

import jp.dorrevex.game.graphics.Graphics;

/**
 * シーンチェンジイベントリスナ
 */
public interface SceneChangeListener {
	/**
	 * シーンチェンジ可能かどうか返します.
	 *
	 * @param screenX 画面X座標
	 * @param screenY 画面Y座標
	 * @param screenWidth 画面幅
	 * @param screenHeight 画面高さ
	 * @return シーンチェンジ可能な場合true そうでなければfalse
	 */
	public boolean canSceneChange(int screenX, int screenY, int screenWidth, int screenHeight);

	/**
	 * シーンチェンジ中のペイントを行います.
	 *
	 * @param g グラフィックス
	 * @param screenX 画面X座標
	 * @param screenY 画面Y座標
	 * @param screenWidth 画面幅
	 * @param screenHeight 画面高さ
	 */
	public void paintSceneChangeing(Graphics g, int screenX, int screenY, int screenWidth, int screenHeight);

	/**
	 * シーンチェンジ終了かどうか返します.
	 *
	 * @param screenX 画面X座標
	 * @param screenY 画面Y座標
	 * @param screenWidth 画面幅
	 * @param screenHeight 画面高さ
	 * @return シーンチェンジ終了の場合true そうでなければfalse
	 */
	public boolean isSceneChangeEffectEnd(int screenX, int screenY, int screenWidth, int screenHeight);
}
