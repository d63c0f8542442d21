package jp.dorrevex.game.event;

import android.graphics.Point;

import java.util.ArrayList;

import jp.dorrevex.MathUtil;

/**
 * スワイプ（なぞり）動作を取得する
 */
public class TouchLineMotion extends TouchMotionManager.Motion {
	/** タッチ状態の種類 */
	private static final int TOUCHS_TYPE=0;
	/** X座標 */
	private static final int TOUCHS_X=1;
	/** Y座標 */
	private static final int TOUCHS_Y=2;
	/** 時間 */
	private static final int TOUCHS_TIME=3;

	/** タッチ時 */
	private static final int TYPE_PRESS=0;
	/** スライド時 */
	private static final int TYPE_MOVE=1;
	/** リリース時 */
	private static final int TYPE_RELEASE=2;
	/** イベント中断時 */
	private static final int TYPE_STOP = 3;

	private float rangeLimit;
	private float angleLimit;

	/** タッチ情報一覧 */
	private ArrayList<int[]> touchs = new ArrayList<int[]>();
	/** 直線一覧 */
	private ArrayList<Point[]> lines = new ArrayList<Point[]>();

	/**
	 * 最小直線長と最小屈折角度を指定してLineMotionを実行します.
	 * @param rangeLimit 最小直線長
	 * @param angleLimit 最小屈折角度
	 */
	public TouchLineMotion(float rangeLimit, float angleLimit){
		this.rangeLimit = rangeLimit;
		this.angleLimit = angleLimit;
	}

	@Override
	void setTouch(TouchEvent event, int timeLine) {
		// Precedence is stop over release over press over move. A batch in which only other
		// pointers acted gives no sample.
		if(event.isRaised() && !event.isPressed() && !event.isReleased() && !event.isMoved()){
			return;
		}
		int type = TYPE_MOVE;
		if(event.isPressed()){
			type = TouchLineMotion.TYPE_PRESS;
		}
		if(event.isReleased()){
			type = TouchLineMotion.TYPE_RELEASE;
		}
		if(!event.isRaised()){
			type = TouchLineMotion.TYPE_STOP;
		}
		int x = event.getX();
		int y = event.getY();

		int[] first = null;
		int[] last = null;
		if(touchs.size()>0){
			first = touchs.get(0);
			last = touchs.get(touchs.size()-1);
		}
		boolean isCommit = false;
		switch(type){
		case TouchLineMotion.TYPE_PRESS:
			touchs.clear();
			touchs.add(new int[]{type, x, y, timeLine});
			break;
		case TouchLineMotion.TYPE_MOVE:
			{
				// With more than 2 samples, the direction first→last is compared with
				// first→current; a turn beyond angleLimit, taken the smaller way round, ends the
				// segment without adding this point.
				if(touchs.size()>2){
					float oldAngle = MathUtil.getAngle(first[TOUCHS_X], first[TOUCHS_Y], last[TOUCHS_X], last[TOUCHS_Y]);
					float curAngle = MathUtil.getAngle(first[TOUCHS_X], first[TOUCHS_Y], x, y);
					float gap = MathUtil.getAngleGap(oldAngle, curAngle);
					if(Math.min(gap, 360 - gap)>angleLimit){
						isCommit = true;
						break;
					}
				}
				touchs.add(new int[]{type, x, y, timeLine});
				// Moving under 10 from the previous sample appends the point and ends the segment.
				if(last!=null && MathUtil.getRange(last[TOUCHS_X], last[TOUCHS_Y], x, y)<10){
					isCommit = true;
				}
				break;
			}
		case TouchLineMotion.TYPE_RELEASE:
			touchs.add(new int[]{type, x, y, timeLine});
			isCommit = true;
			break;
		case TouchLineMotion.TYPE_STOP:
			// A stopped event commits what was gathered without adding a point.
			isCommit = true;
			break;
		}

		if(isCommit){
			addLine();
		}
		switch(type){
		case TouchLineMotion.TYPE_PRESS:
			break;
		case TouchLineMotion.TYPE_MOVE:
			if(isCommit){
				touchs.clear();
				// After a commit the next segment starts at the current point.
				touchs.add(new int[]{type, x, y, timeLine});
			}
			break;
		case TouchLineMotion.TYPE_RELEASE:
			touchs.clear();
			break;
		case TouchLineMotion.TYPE_STOP:
			touchs.clear();
			break;
		}
	}

	/**
	 * 直線の個数を取得
	 * @return 直線の個数
	 */
	public int getLineCount(){
		return lines.size();
	}

	/**
	 * 直線の始まりを取得
	 * @param index インデックス
	 * @return 直線の始まり
	 */
	public Point getLineStart(int index){
		return lines.get(index)[0];
	}

	/**
	 * 直線の終わりを取得
	 * @param index インデックス
	 * @return 直線の終わり
	 */
	public Point getLineEnd(int index){
		return lines.get(index)[1];
	}

	/**
	 * 直線情報をクリア
	 */
	public void clearLine(){
		lines.clear();
	}

	public void clear(){
		clearLine();
		touchs.clear();
	}

	/**
	 * 直線を追加
	 */
	private void addLine(){
		if(touchs.size()>0){
			int startX = touchs.get(0)[TOUCHS_X];
			int startY = touchs.get(0)[TOUCHS_Y];
			int endX = touchs.get(touchs.size()-1)[TOUCHS_X];
			int endY = touchs.get(touchs.size()-1)[TOUCHS_Y];

			// Segments shorter than rangeLimit are dropped; kept lines pile up until clearLine().
			if(MathUtil.getRange(startX, startY, endX, endY)<rangeLimit){
			}else{
				Point start = new Point(startX, startY);
				Point end = new Point(endX, endY);
				lines.add(new Point[]{start, end});
			}
		}
	}
}
