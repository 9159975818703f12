/*
 * Callbacks a RibbonForm makes once its open or close finishes.
 */
package com.fentarel.ui.ribbon;

public interface RibbonFormListener {
	public void openComplete();
	public void closeComplete();
}
