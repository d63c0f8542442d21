package jp.dorrevex.game.event;

import java.util.ArrayList;

/**
 * タッチモーション管理
 * @see TouchEvent
 */
public class TouchMotionManager {
	/** ゲーム中の一連の動作 */
	public static abstract class Motion{
		/**
		 * タッチイベント情報をセットします
		 * @param event　TouchEventクラス
		 * @param timeLine 処理が呼び出された時間
		 */
		abstract void setTouch(TouchEvent event, int timeLine);

		/**　動作情報を全クリア */
		public abstract void clear();
	}
	/**
	 * Motions receive each event in the order they were added.
	 */
	private ArrayList<Motion> motions = new ArrayList<Motion>();

	/**
	 * イベント情報を各Motionに反映します
	 * @param event TouchEventクラス
	 * @param timeLine 処理が呼び出された時間
	 */
	public void setTouch(TouchEvent event, int timeLine){
		for(int i=0;i<motions.size();i++){
			Motion motion = motions.get(i);
			motion.setTouch(event, timeLine);
		}
	}

	/**
	 * モーション動作を追加
	 * @param motion モーション動作
	 */
	public void addMotion(Motion motion){
		motions.add(motion);
	}
	/**
	 * モーション動作を削除
	 * @param motion モーション動作
	 */
	public void removeMotion(Motion motion){
		// Removes the first motion equal to the given one; nothing happens if it is absent.
		motions.remove(motion);
	}
}
