/*
 * Asks the user to confirm a change of online mode, with a warning prompt chosen in the
 * constructor from the requested mode. The mode is stored so that whoever handles the Yes or No
 * event can read it back through getOnlineState. The buttons are built only in initialise and
 * cleared by dispose.
 */
package com.fentarel.ui.popups;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;

public class ChangeOnlineModeForm extends PopUpForm
{
	private Button yesButton, noButton;
	private boolean mode;
	
	public ChangeOnlineModeForm(FentarelCanvas parent, boolean onlineMode) 
	{
		super(parent, "", Event.CANCEL_BUTTON);
		mode = onlineMode;
		if (onlineMode)
			setPrompt("Are you sure? You may incur network costs!");
		else
			setPrompt("Are you sure? The map will be disabled!");
	}

	
	public void initialise() 
	{
		super.initialise();
		yesButton = new Button(this, Event.ONLINEFORM_YES_BUTTON,"", "Yes");
		yesButton.initialise();
		yesButton.setPosition(10,yesButton.getHeight());
		yesButton.setFromBottom(true);
		yesButton.setType(1);
		
		noButton = new Button(this, Event.ONLINEFORM_NO_BUTTON, "", "No");
		noButton.initialise();
		// An x of 10 plus the button's own width, taken from the right edge, mirrors the Yes
		// button's 10-pixel left margin.
		noButton.setPosition(10 + noButton.getWidth(),noButton.getHeight());
		noButton.setFromBottom(true);
		noButton.setFromRight(true);
		noButton.setType(2);
		
		addFormElement(yesButton, true);
		addFormElement(noButton, true);
		setActiveItem(yesButton);
	}
	
	public void dispose() 
	{
		super.dispose();
		yesButton = null;
		noButton = null;
	}
	
	/**
	 * Returns the mode passed to the constructor, i.e. the mode being confirmed, not the current
	 * one.
	 */
	public boolean getOnlineState()
	{
		return mode;
	}
}
