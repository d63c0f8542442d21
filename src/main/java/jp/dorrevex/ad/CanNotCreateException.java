/*
 * Unchecked exception raised when an icon ad cannot be created.
 */
package jp.dorrevex.ad;

public class CanNotCreateException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CanNotCreateException() {
		super("アイコン広告が作成できませんでした");
	}
}
