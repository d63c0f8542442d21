package jp.dorrevex.game;

import jp.dorrevex.game.event.TouchEvent;
import jp.dorrevex.game.graphics.Graphics;

/**
 * ゲームロジックインターフェース
 */
public interface GameLogic {
	/**
	 * ループ開始してから1度だけ実行される
	 */
	public void onStartLoopFirst();
	/**
	 * ループを開始する度に実行される
	 */
	public void onStartLoop();
	/**
	 * ループ終了
	 */
	public void onStopLoop();

	/**
	 * 場面変更時処理<br />
	 * 場面が変更されると、GameEngineから呼び出される。
	 * @param oldScene 旧場面
	 * @param newScene 新場面
	 */
	public void sceneChangeing(int oldScene, int newScene);

	/**
	 * リソース読込
	 */
	public void readResource();

	/**
	 * リソース破棄
	 */
	public void destroyResource();

	/**
	 * メインループ実行
	 * @param scene
	 * @param timeLine
	 */
	public void mainLoop(final int scene, final int timeLine);

	/**
	 * タッチイベント処理
	 * @param scene
	 * @param timeLine
	 * @param event タッチイベント
	 */
	public void touch(final int scene, final int timeLine, TouchEvent event);

	/**
	 * 画面描画処理<br />
	 * @param scene
	 * @param timeLine
	 * @param g Graphicクラス
	 */
	public void paint(final int scene, final int timeLine, Graphics g);
}
