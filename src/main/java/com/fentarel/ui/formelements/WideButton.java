/*
 * Button fixed to the wide button image, with a label chosen by the caller.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.ScreenElement;

public class WideButton extends Button {
	public WideButton(ScreenElement parent, int elementid, String label) {
		super(parent, elementid, "/res/widebutton.png",label);
	}
}
