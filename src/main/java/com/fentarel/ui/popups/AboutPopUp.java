package com.fentarel.ui.popups;

import SelmeVel.Settings;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;

public class AboutPopUp extends PopUpForm 
{

	private Button closeButton = null;

	public AboutPopUp(FentarelCanvas parent) 
	{
		super(parent, "Fentarel Mobile App", 0);
	}

	public void initialise() 
	{
			
		super.initialise();

		//label saying "version"
		String text = "Version: " + Settings.getApplicationVersion();
		Label l = new Label(this, text);
		l.initialise();
		l.setCenterHorizontally(true);
		l.setWrap(true);
		l.setPosition(0,getPromptHeight() + 10);
		l.setSize(getWidth()-10, -1);
		addFormElement(l, false);
		
		//label saying "copyright"
		Label copy = new Label(this, "Copyright Example Media 2010");
		copy.initialise();
		copy.setCenterHorizontally(true);
		copy.setWrap(true);
		copy.setPosition(0,getPromptHeight() + 20 + l.getHeight());
		copy.setSize(getWidth()-10, -1);
		addFormElement(copy, false);
		
		closeButton = new Button(this, Event.CANCEL_BUTTON, "","Close");
		closeButton.initialise();
		// The y offset is one button height, and positioning from the bottom is switched on by the
		// next call.
		closeButton.setPosition(0,closeButton.getHeight());
		closeButton.setFromBottom(true);
		closeButton.setCenterHorizontally(true);
		addFormElement(closeButton, true);

		// Close is the focused item when the popup opens.
		this.setActiveItem(closeButton);
	}

	public void dispose() 
	{
		super.dispose();
		closeButton = null;
	}

	
	public int getScreenHeight()
	{
		return 150;
	}
	
}
