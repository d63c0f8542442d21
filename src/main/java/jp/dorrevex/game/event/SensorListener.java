package jp.dorrevex.game.event;

/**
 * センサーイベントリスナ
 */
public interface SensorListener {
	/**
	 * センサー値変化時
	 * @param azimuth　水平方向の角度
	 * @param pitch ピッチ
	 * @param roll ロール
	 */
	public void sensor(float azimuth, float pitch, float roll);
}
