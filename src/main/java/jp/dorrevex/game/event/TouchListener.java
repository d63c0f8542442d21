/*
 * Feeds the touches on one view into a single shared TouchEvent as press, release and move calls.
 * It maps raw view pixels into graphics coordinates with the start point and scale. When the OS
 * version is 7 or higher, multi-touch constants and per-pointer methods are reached by reflection;
 * otherwise one pointer with id 0 is reported. Callers read getEvent and then call endEvent, so
 * that the next incoming touch clears the event before it is recorded.
 */
package jp.dorrevex.game.event;

import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.dorrevex.Util;

/**
 * タッチイベントリスナークラス
 * @see TouchEvent
 */
public class TouchListener implements View.OnTouchListener{
	/**
	 * A scale of 1 and a start of 0 leave coordinates unchanged until the setters are called.
	 */
	private float scaleX=1, scaleY=1;
	private int startX, startY;
	private TouchEvent event;


	public TouchListener(View view){
		// Registers this object as the view's touch listener, replacing any listener set before.
		view.setOnTouchListener(this);
		event = new TouchEvent();
	}

	/**
	 * イベントが解放されているかどうか返します.
	 *
	 * @return イベントが解放されている場合true
	 */
	public boolean isRaised(){
		return event.isRaised();
	}

	public TouchEvent getEvent(){
		return event;
	}

	/**
	 * イベントを終了させ、新規追加に対応するようにします
	 */
	public void endEvent(){
		// Clears isRaised; the next add call on the event then runs clear() first, so old pointer
		// data is dropped.
		event.finish();
	}

	/**
	 * 座標がグラフィックの座標と合致するように調整
	 * @param startX 開始X座標
	 * @param startY 開始Y座標
	 */
	public void setStartPoint(int startX, int startY){
		this.startX = startX;
		this.startY = startY;
	}

	/**
	 * スケール調整（画面拡大に合わせてタッチ範囲を調整）
	 * @param scaleX X方向の拡大率
	 * @param scaleY Y方向の拡大率
	 */
	public void setScale(float scaleX, float scaleY){
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without reflection, pointer down and up fall back to the plain down and up constants, so
		// the checks below still match single touches.
		int ACTION_POINTER_DOWN = MotionEvent.ACTION_DOWN;
		int ACTION_POINTER_UP = MotionEvent.ACTION_UP;
		int pointerCount = 1;
		int action = event.getAction();
		int raiseX = (int) event.getX();
		int raiseY = (int) event.getY();
		int raiseID = 0;

		Method mFindPointerIndex=null;
		Method mGetPointerId=null;
		Method mGetX=null;
		Method mGetY=null;

		if(Util.getOsVersion()>=7){
			try {
				ACTION_POINTER_DOWN = MotionEvent.class.getField("ACTION_POINTER_DOWN").getInt(null);
				ACTION_POINTER_UP = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(null);
				int ACTION_MASK = MotionEvent.class.getField("ACTION_MASK").getInt(null);
				int ACTION_POINTER_ID_MASK = MotionEvent.class.getField("ACTION_POINTER_ID_MASK").getInt(null);
				int ACTION_POINTER_ID_SHIFT = MotionEvent.class.getField("ACTION_POINTER_ID_SHIFT").getInt(null);
				pointerCount = (Integer) MotionEvent.class.getMethod("getPointerCount").invoke(event);
				// Masking strips the pointer bits, so pointer down and up compare equal to their
				// constants.
				action = event.getAction()&ACTION_MASK;
				// The action's pointer bits give the pointer's index; its id is read below.
				int raiseIdx = (event.getAction()&ACTION_POINTER_ID_MASK)>>ACTION_POINTER_ID_SHIFT;

				mFindPointerIndex = MotionEvent.class.getMethod("findPointerIndex",new Class[]{int.class});
				mGetPointerId = MotionEvent.class.getMethod("getPointerId", new Class[]{int.class});
				mGetX = MotionEvent.class.getMethod("getX", new Class[]{int.class});
				mGetY = MotionEvent.class.getMethod("getY", new Class[]{int.class});

				raiseID = (Integer) mGetPointerId.invoke(event, raiseIdx);
				if(raiseIdx==-1 && pointerCount>0){
					// With index -1 the raw action is kept, and the first pointer's id and index
					// are used.
					action = event.getAction();
					raiseID = (Integer) mGetPointerId.invoke(event, 0);
					raiseIdx = (Integer) mFindPointerIndex.invoke(event, raiseID);
				}
				raiseX = (int) (float) (Float) mGetX.invoke(event, raiseIdx);
				raiseY = (int) (float) (Float) mGetY.invoke(event, raiseIdx);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		int nextAction = 0;
		int nextId = 0;
		int nextX = 0;
		int nextY = 0;
		boolean isRepeat;
		do{
			isRepeat = false;
			if(action == MotionEvent.ACTION_DOWN || action == ACTION_POINTER_DOWN){
				fireTouchPressed(raiseID, raiseX, raiseY, event);
			}
			if(action == MotionEvent.ACTION_UP || action == ACTION_POINTER_UP){
				fireTouchReleased(raiseID, raiseX, raiseY, event);
			}
			if(action == MotionEvent.ACTION_MOVE){
				// Each pointer in a move event is reported on its own: position i gives the id,
				// and the id gives back the index used to read its coordinates.
				for(int i=0;i<pointerCount;i++){
					int id = 0;
					int x = (int) event.getX();
					int y = (int) event.getY();
					if(Util.getOsVersion()>=7){
						try {
							id = (Integer) mGetPointerId.invoke(event, i);
							int index = (Integer) mFindPointerIndex.invoke(event, id);
							x = (int) (float) (Float) mGetX.invoke(event, index);
							y = (int) (float) (Float) mGetY.invoke(event, index);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
					fireTouchMoved(id, x, y, event);
				}
			}
			if(isRepeat){
				action = nextAction;
				raiseID = nextId;
				raiseX = nextX;
				raiseY = nextY;
			}
		}while(isRepeat);
		// Returning true consumes the event, so the view keeps delivering the rest of the gesture.
		return true;
	}

	private void fireTouchPressed(int id, int x, int y, MotionEvent me) {
		// The start point is divided by the scale as well, so it is given in raw pixels; for
		// example x=300, startX=100 and scaleX=2 give 150-50=100.
		this.event.addPress(id,
				(int)(x/scaleX-startX/scaleX),
				(int)(y/scaleY-startY/scaleY));
	}

	private void fireTouchReleased(int id, int x, int y, MotionEvent me) {
		this.event.addRelease(id,
				(int)(x/scaleX-startX/scaleX),
				(int)(y/scaleY-startY/scaleY));
	}

	private void fireTouchMoved(int id, int x, int y, MotionEvent me) {
		this.event.addMove(id,
				(int)(x/scaleX-startX/scaleX),
				(int)(y/scaleY-startY/scaleY));
	}
}
