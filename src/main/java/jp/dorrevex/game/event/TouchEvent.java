package jp.dorrevex.game.event;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * タッチイベントクラス
 * @see TouchListener
 */
public class TouchEvent {
	/**
	 * The single-touch fields below describe only the pointer held in singleId.
	 */
	private boolean isPressed;
	private boolean isReleased;
	private boolean isMoved;
	private int pressX;
	private int pressY;
	private int releaseX;
	private int releaseY;
	private int moveX;
	private int moveY;
	/** イベントの実行状態 */
	private boolean isRaised;
	/**
	 * -1 means no pointer is tracked (pointer ids start at 0); a press becomes the single touch
	 * only while this is -1.
	 * clear() does not reset it, so tracking outlasts a batch.
	 */
	private int singleId = -1;
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private HashMap<Integer, Point> idPressed = new HashMap<Integer, Point>();
	private HashMap<Integer, Point> idReleased = new HashMap<Integer, Point>();
	private HashMap<Integer, Point> idMoved = new HashMap<Integer, Point>();

	/**
	 * 現在のIDの個数を取得
	 * @return IDの数
	 */
	public int getIdCount(){
		return ids.size();
	}

	/**
	 * 現在のID一覧を取得
	 * @return ID一覧
	 */
	public int[] getIds(){
		int[] ret = new int[ids.size()];

		for(int i=0;i<ids.size();i++)
			ret[i] = ids.get(i);

		return ret;
	}

	/**
	 * IDを取得
	 * @param index インデックス（0以上、IDの数未満）
	 * @return ID
	 */
	public int getId(int index){
		return ids.get(index);
	}

	/**
	 * IDを削除
	 * @param id ID
	 */
	public void removeId(int id){
		// remove(int) removes by index, so the id is looked up first; the id must be present, or
		// the -1 index throws.
		ids.remove(ids.indexOf(id));
		idPressed.remove(id);
		idReleased.remove(id);
		idMoved.remove(id);
	}

	/**
	 * 指定のIDが押下されたかどうか返します.
	 * @param id ID
	 * @return 押下された場合true
	 */
	public boolean isPressed(int id){
		return idPressed.get(id)!=null?true:false;
	}

	/**
	 * 指定のIDが解放されたかどうか返します
	 * @param id ID
	 * @return 解放された場合true
	 */
	public boolean isReleased(int id){
		return idReleased.get(id)!=null?true:false;
	}

	/**
	 * 指定のIDがスライドされたかどうか。
	 * @param id ID
	 * @return スライドされた場合true
	 */
	public boolean isMoved(int id){
		return idMoved.get(id)!=null?true:false;
	}

	/**
	 * X座標取得（分類優先）
	 * @param id ID
	 * @return X座標（未実行の場合は-1）
	 */
	public int getX(int id){
		// A press wins over a release, and a release over a move; -1 when the id has none of them.
		return isPressed(id)?idPressed.get(id).x:
			isReleased(id)?idReleased.get(id).x:
				isMoved(id)?idMoved.get(id).x:-1;
	}

	/**
	 * Y座標取得（分類優先）
	 * @param id ID
	 * @return Y座標（未実行の場合は-1）
	 */
	public int getY(int id){
		return isPressed(id)?idPressed.get(id).y:
			isReleased(id)?idReleased.get(id).y:
				isMoved(id)?idMoved.get(id).y:-1;
	}

	/**
	 * 画面が押下されたかどうか
	 * @return 画面が押下された場合true
	 */
	public boolean isPressed(){
		return isPressed;
	}
	/**
	 * 画面が開放されたかどうか
	 * @return 画面が開放された場合true
	 */
	public boolean isReleased(){
		return isReleased;
	}

	/**
	 * 画面がスライドされたかどうか
	 * @return 画面がスライドされた場合true
	 */
	public boolean isMoved(){
		return isMoved;
	}

	/**
	 * X座標取得（分類優先）
	 * @return X座標（未実行の場合は-1）
	 */
	public int getX(){
		return isPressed()?pressX:isReleased()?releaseX:isMoved()?moveX:-1;
	}

	/**
	 * Y座標取得（分類優先）
	 * @return Y座標（未実行の場合は-1）
	 */
	public int getY(){
		return isPressed()?pressY:isReleased()?releaseY:isMoved()?moveY:-1;
	}

	/**
	 * イベントが実行可能かどうか
	 * @return イベントが実行可能な場合true
	 */
	boolean isRaised(){
		return isRaised;
	}

	/**
	 * イベントを終了
	 */
	void finish(){
		isRaised = false;
	}

	/**
	 * イベントをクリア
	 */
	void clear(){
		// Starting a batch: events then accumulate until finish(), and the next add after that
		// clears them again.
		isRaised=true;

		isPressed=false;
		isReleased=false;
		isMoved=false;

		pressX=-1;
		pressY=-1;

		releaseX=-1;
		releaseY=-1;

		moveX=-1;
		moveY=-1;

		// A copy is iterated because removeId shrinks the list.
		int[] ids = getIds();
		for(int i=0;i<ids.length;i++)
			removeId(ids[i]);
	}

	/** イベントを追加 */
	void addPress(int id, int x, int y){
		if(!isRaised)
			clear();

		if(ids.indexOf(id)==-1)
			ids.add(id);

		idPressed.put(id, new Point(x, y));
		if(singleId==-1){
			singleId = id;
			isPressed=true;
			pressX = x;
			pressY = y;
		}
	}
	void addRelease(int id, int x, int y){
		if(!isRaised)
			clear();

		if(ids.indexOf(id)==-1)
			ids.add(id);

		idReleased.put(id, new Point(x, y));
		// Releasing the tracked pointer frees the slot so the next press becomes the single touch.
		if(singleId==id){
			isReleased=true;
			releaseX = x;
			releaseY = y;
			singleId = -1;
		}
	}
	void addMove(int id, int x, int y){
		if(!isRaised)
			clear();

		if(ids.indexOf(id)==-1)
			ids.add(id);

		idMoved.put(id, new Point(x, y));
		if(singleId==id){
			isMoved=true;
			moveX = x;
			moveY = y;
		}
	}
}
