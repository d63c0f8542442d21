/*
 * A single-method callback through which implementers receive an ActionEvent in onAction.
 */
package jp.dorrevex;

public interface ActionListener {
	
	public void onAction(ActionEvent event);
	
}
