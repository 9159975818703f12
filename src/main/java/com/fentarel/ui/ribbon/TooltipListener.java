/*
 * Callback receiving tooltip text and the ribbon icon it comes from.
 */
package com.fentarel.ui.ribbon;

public interface TooltipListener {

	void showTooltip(RibbonIcon source,String text);
	
}
