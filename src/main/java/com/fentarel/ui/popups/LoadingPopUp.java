/*
 * Package-private popup that only passes a fixed loading prompt and the caller's return id to
 * PopUpForm.
 */
package com.fentarel.ui.popups;

import com.fentarel.ui.FentarelCanvas;

public class LoadingPopUp extends PopUpForm
{
	LoadingPopUp(FentarelCanvas parent, int returnID)
	{
		super(parent,"Loading blablabla",returnID);
	}
}
