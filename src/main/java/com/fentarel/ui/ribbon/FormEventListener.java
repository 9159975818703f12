/*
 * Callback pair telling a listener that a ribbon icon's form opened or closed.
 */
package com.fentarel.ui.ribbon;

public interface FormEventListener {
	public void opened(RibbonIcon sender);
	public void closed(RibbonIcon sender);
}
