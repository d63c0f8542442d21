/*
 * Immutable holder for an event's int type, message text and int value, set once in the
 * constructor.
 */
package jp.dorrevex;

public class ActionEvent {
	private int type;
	private String msg;
	private int value;
	
	public ActionEvent(int type, String msg, int value) {
		this.type = type;
		this.msg = msg;
		this.value = value;
	}
	
	public int getType() {
		return type;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public int getValue() {
		return value;
	}
	
}
