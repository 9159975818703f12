/*
 * Callback that sets the left and right softkey labels or hides the footer.
 */
package com.fentarel.ui.ribbon;

public interface SoftkeyListener {

	void showLeftSoftkey(String label);
	void showRightSoftkey(String label);
	void hideFooter();
	
}
