/*
 * Checked exception raised when an icon view or its loader cannot be set up.
 */
package jp.dorrevex.icon;

public class CanNotCreateException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public CanNotCreateException() {
		super("IconViewが作成できませんでした");
	}

}
