package jp.dorrevex;

import android.graphics.Point;

/**
 * 数値、画像などの計算ユーティリティクラスです。
 */
public class MathUtil {
	
	/**
	 * Results are returned in these shared instances, so each call overwrites earlier results.
	 * Callers copy the values they keep.
	 */
	private static final Point POINT = new Point();
	private static final Point[] POINT1 = new Point[]{new Point()};
	private static final Point[] POINT2 = new Point[]{new Point(), new Point()};
	private static final Point[] POINT3 = new Point[]{new Point(), new Point(), new Point()};
	private static final Point[] POINT4 = new Point[]{new Point(), new Point(), new Point(), new Point()};

	/**
	 * 画面上の２点からの距離を返します。<br>
	 *   半径の取得や２つの点の距離判定に使えます。
	 * @param x1	x座標１
	 * @param y1	y座標１
	 * @param x2	x座標２
	 * @param y2	y座標２
	 * @return
	 */
	public static float getRange(int x1, int y1, int x2, int y2) {
		// (0,0) and (3,4) give 5.0.
		int x = x1 - x2;
		int y = y1 - y2;
		return (float)Math.sqrt(x * x + y * y);
	}
	
	/**
	 * 画面上の２点からの角度を-180〜180度で返します。<br>
	 * @param x1	X座標１
	 * @param y1	Y座標１
	 * @param x2	X座標２
	 * @param y2	Y座標２
	 * @return
	 */
	public static float getAngle(int x1, int y1, int x2, int y2) {
		// Angle of point 1 seen from point 2. 0 means point 1 lies to the right, and 90 means it
		// lies below, since screen y grows downward.
		int x = x1 - x2;
		int y = y1 - y2;
		
		return (float)Math.toDegrees(Math.atan2(y, x));
	}
	
	/**
	 * 二つの角度の差分を返します。<br>
	 * @param angle1	角度１
	 * @param angle2	角度２
	 * @return	角度差
	 */
	public static float getAngleGap(float angle1, float angle2) {
		// Plain absolute difference with no wrap-around: 170 and -170 give 340, not 20.
		float rad = Math.abs(Math.max(angle1, angle2) - Math.min(angle1, angle2));
		
		return rad;
	}
	
	/**
	 * 距離と角度からx座標へのオフセットを返します。<br>
	 * 角度は画面の左手が0度となります。<br>
	 * 返されたオフセットは、座標へ加えることで、角度方向上に移動します。
	 * @param range	距離
	 * @param angle	角度
	 */
	public static float getAddX(float range, float angle){
		// Cosine is negated: with an angle from getAngle(p1, p2), adding this to p1 moves it
		// toward p2.
		float x = (float)(-Math.cos(Math.toRadians(angle)) * range);
		
		return x;
	}
	
	/**
	 * 距離と角度からy座標へのオフセットを返します。<br>
	 * 角度は画面の左手が0度となります。<br>
	 * 返されたオフセットは、座標へ加えることで、角度方向上に移動します。
	 * @param range	距離
	 * @param angle	角度
	 * @return	Y座標への変動量
	 */
	public static float getAddY(float range, float angle){
		// Sine is negated to match getAddX; 90 degrees gives -range, which is upward on screen.
		float y = (float)(-Math.sin(Math.toRadians(angle)) * range);
		
		return y;
	}
	
	/**
	 * １点と円の接触判定をします。
	 * @param pointX		判定点Xの座標
	 * @param pointY		判定点Yの座標
	 * @param circleCenterX	円のXの中心座標
	 * @param circleCenterY	円のYの中心座標
	 * @param circleRadius	円の半径
	 * @return	判定結果　true=接触、false=非接触
	 */
	public static boolean isHitCircleAndPoint(int pointX, int pointY, int circleCenterX, int circleCenterY, int circleRadius) {
		float range = getRange(pointX, pointY, circleCenterX, circleCenterY);
		return range <= circleRadius;
	}

	/**
	 * １点と線の接触判定をします。
	 * @param pointX	判定点Xの座標
	 * @param pointY	判定点Yの座標
	 * @param lineX1	直線の始点X座標
	 * @param lineY1	直線の始点Y座標
	 * @param lineX2	直線の終点X座標
	 * @param lineY2	直線の終点Y座標
	 * @return	判定結果　true=接触、false=非接触
	 */
	public static boolean isHitPointAndLine(int pointX, int pointY, int lineX1, int lineY1, int lineX2, int lineY2) {
		// The point must equal the line's y at pointX after integer division and lie within the
		// endpoints' x span; on a vertical line, within the endpoints' y span.
		if (lineX1 == lineX2) {
			return pointX == lineX1 && pointY >= Math.min(lineY1, lineY2) && pointY <= Math.max(lineY1, lineY2);
		}
		return pointY == (lineY2 - lineY1) * (pointX - lineX1) / (lineX2 - lineX1) + lineY1 &&
				pointX >= Math.min(lineX1, lineX2) && pointX <= Math.max(lineX1, lineX2);
	}
	
	/**
	 * 2直線の交差判定をします。
	 * @param line1_ax	直線1の始点X座標
	 * @param line1_ay	直線1の始点Y座標
	 * @param line1_bx	直線1の終点X座標
	 * @param line1_by	直線1の終点Y座標
	 * @param line2_ax	直線2の始点X座標
	 * @param line2_ay	直線2の始点Y座標
	 * @param line2_bx	直線2の終点X座標
	 * @param line2_by	直線2の終点Y座標
	 * @return	判定結果　true=交差、false=非交差
	 */
	public static boolean isCrossLine(int line1_ax, int line1_ay, int line1_bx, int line1_by, int line2_ax, int line2_ay, int line2_bx, int line2_by){
		
		long ta = (line2_ax - line2_bx) * (line1_ay-line2_ay) + (line2_ay - line2_by) * (line2_ax - line1_ax);
		long tb = (line2_ax - line2_bx) * (line1_by - line2_ay) + (line2_ay - line2_by) * (line2_ax - line1_bx);
		long tc = (line1_ax - line1_bx) * (line2_ay - line1_ay) + (line1_ay - line1_by) * (line1_ax - line2_ax);
		long td = (line1_ax - line1_bx) * (line2_by - line1_ay) + (line1_ay - line1_by) * (line1_ax - line2_bx);
		
		return tc * td < 0 && ta * tb < 0;
	}
	
	/**
	 * 長方形(矩形)と直線(線分)の接触結果を返します。
	 * @param rectX	長方形の左上X座標
	 * @param rectY	長方形の左上Y座標
	 * @param rectW	長方形の幅(X方向)
	 * @param rectH	長方形の高さ(Y方向)
	 * @param lineStartX	直線の始点X座標
	 * @param lineStartY	直線の始点Y座標
	 * @param lineEndX	直線の終点X座標
	 * @param lineEndY	直線の終点Y座標
	 * @return	接触結果　true=接触、false=非接触
	 */
	public static boolean isHitRectAndLine(int rectX, int rectY, int rectW, int rectH, int lineStartX, int lineStartY, int lineEndX, int lineEndY) {
		// The first two checks catch endpoints lying on an edge's line, which the strict test in
		// isCrossLine misses.
		int left = rectX;
		int right = rectX + rectW;
		int top = rectY;
		int bottom = rectY + rectH;
		// 直線の端点が左右の辺上にある場合
		if(((lineStartX == left || lineStartX == right) && lineStartY >= top && lineStartY <= bottom) ||
				((lineEndX == left || lineEndX == right) && lineEndY >= top && lineEndY <= bottom)) {
			return true;
		}
		// 直線の端点が上下の辺上にある場合
		if(((lineStartY == top || lineStartY == bottom) && lineStartX >= left && lineStartX <= right) ||
				((lineEndY == top || lineEndY == bottom) && lineEndX >= left && lineEndX <= right)) {
			return true;
		}
		// 直線が斜めに交わる場合の交差判定
		if(isCrossLine(lineStartX, lineStartY, lineEndX, lineEndY, left, top, right, top))					return true;
		if(isCrossLine(lineStartX, lineStartY, lineEndX, lineEndY, right, top, right, bottom))				return true;
		if(isCrossLine(lineStartX, lineStartY, lineEndX, lineEndY, right, bottom, left, bottom))			return true;
		if(isCrossLine(lineStartX, lineStartY, lineEndX, lineEndY, left, bottom, left, top))				return true;
		
		return false;
	}
	
	/**
	 * 2直線の交点を取得します。
	 * @param line1_ax	直線1の始点X座標
	 * @param line1_ay	直線1の始点Y座標
	 * @param line1_bx	直線1の終点X座標
	 * @param line1_by	直線1の終点Y座標
	 * @param line2_ax	直線2の始点X座標
	 * @param line2_ay	直線2の始点Y座標
	 * @param line2_bx	直線2の終点X座標
	 * @param line2_by	直線2の終点Y座標
	 * @return	交差点
	 */
	public static Point getCrossLinePoint(int line1_ax, int line1_ay, int line1_bx, int line1_by, int line2_ax, int line2_ay, int line2_bx, int line2_by) {
		
		// Finds where the infinite lines meet, not the segments; parallel or zero-length lines
		// give null. (0,0)-(10,10) with (0,10)-(10,0): det 200, t1 0.5, point (5,5). Coordinates
		// are truncated toward zero.
		double f1 = line1_bx - line1_ax;
		double g1 = line1_by - line1_ay;
		double f2 = line2_bx - line2_ax;
		double g2 = line2_by - line2_ay;
		double det = f2 * g1 - f1 * g2;
		if(det == 0) return null;
		
		double cx = line2_ax - line1_ax;
		double cy = line2_ay - line1_ay;
		double t1 = (f2 * cy - g2 * cx) / det;
		POINT.x = (int)(line1_ax + f1 * t1);
		POINT.y = (int)(line1_ay + g1 * t1);
		
		return POINT;
	}
	
	/**
	 * 長方形(矩形)と直線(線分)の交点を取得します。
	 * @param rectX	長方形の左上X座標
	 * @param rectY	長方形の左上Y座標
	 * @param rectW	長方形の幅(X方向)
	 * @param rectH	長方形の高さ(Y方向)
	 * @param lineStartX	直線の始点X座標
	 * @param lineStartY	直線の始点Y座標
	 * @param lineEndX		直線の終点X座標
	 * @param lineEndY		直線の終点Y座標
	 * @return	交点(1点から4点)
	 */
	public static Point[] getCrossPointRectAndLine(int rectX, int rectY, int rectW, int rectH, int lineStartX, int lineStartY, int lineEndX, int lineEndY) {
		// A touching case returns one point whose free coordinate averages the four range ends.
		// Otherwise points come in edge order top, right, bottom, left, in the shared array sized
		// to their count. With no crossing, null is returned.
		int left = rectX;
		int right = rectX + rectW;
		int top = rectY;
		int bottom = rectY + rectH;
		// 直線の端点が左右の辺上にある場合
		boolean isStartOn = (lineStartX == left || lineStartX == right) && lineStartY >= top && lineStartY <= bottom;
		boolean isEndOn = (lineEndX == left || lineEndX == right) && lineEndY >= top && lineEndY <= bottom;
		if(isStartOn || isEndOn) {
			POINT1[0].x = isEndOn ? lineEndX : lineStartX;
			POINT1[0].y = (lineStartY + bottom + lineEndY + top) / 4;
			return POINT1;
		}
		// 直線の端点が上下の辺上にある場合
		isStartOn = (lineStartY == top || lineStartY == bottom) && lineStartX >= left && lineStartX <= right;
		isEndOn = (lineEndY == top || lineEndY == bottom) && lineEndX >= left && lineEndX <= right;
		if(isStartOn || isEndOn) {
			POINT1[0].y = isEndOn ? lineEndY : lineStartY;
			POINT1[0].x = (lineStartX + left + lineEndX + right) / 4;
			return POINT1;
		}
		
		boolean isLURU = false;
		boolean isRURD = false;
		boolean isRDLD = false;
		boolean isLDLU = false;
		int size = 0;
		// 直線が斜めに交わる場合の交差判定
		if(isCrossLine(lineStartX, lineStartY, lineEndX, lineEndY, left, top, right, top))					{size ++;isLURU=true;}
		if(isCrossLine(lineStartX, lineStartY, lineEndX, lineEndY, right, top, right, bottom))				{size ++;isRURD=true;}
		if(isCrossLine(lineStartX, lineStartY, lineEndX, lineEndY, right, bottom, left, bottom))			{size ++;isRDLD=true;}
		if(isCrossLine(lineStartX, lineStartY, lineEndX, lineEndY, left, bottom, left, top))				{size ++;isLDLU=true;}

		Point[] ret = null;
		if(size == 1) ret = POINT1;
		if(size == 2) ret = POINT2;
		if(size == 3) ret = POINT3;
		if(size == 4) ret = POINT4;
		
		int i = 0;
		Point p;
		// Each point is copied out at once, since the next getCrossLinePoint call overwrites the
		// shared POINT. A crossing implies the lines are not parallel, so p is never null here.
		if(isLURU) {
			p = getCrossLinePoint(lineStartX, lineStartY, lineEndX, lineEndY, left, top, right, top);
			ret[i].x = p.x;
			ret[i].y = p.y;
			i ++;
		}
		if(isRURD) {
			p = getCrossLinePoint(lineStartX, lineStartY, lineEndX, lineEndY, right, top, right, bottom);
			ret[i].x = p.x;
			ret[i].y = p.y;
			i ++;
		}
		if(isRDLD) {
			p = getCrossLinePoint(lineStartX, lineStartY, lineEndX, lineEndY, right, bottom, left, bottom);
			ret[i].x = p.x;
			ret[i].y = p.y;
			i ++;
		}
		if(isLDLU) {
			p = getCrossLinePoint(lineStartX, lineStartY, lineEndX, lineEndY, left, bottom, left, top);
			ret[i].x = p.x;
			ret[i].y = p.y;
			i ++;
		}
		
		return ret;
	}
	
}
