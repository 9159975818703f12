/*
 * Yes/No confirmation popup asking whether to hide one footprint. It keeps the FootprintEntry it
 * was opened for, so whatever handles the FRIENDSFOOTPRINTS_REMOVE_BUTTON event raised by Yes can
 * read that entry back through getFootprint. No raises CANCEL_BUTTON.
 */
package com.fentarel.ui.popups;

import SelmeVel.footprint.FootprintEntry;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;

public class FriendFootprintForm extends PopUpForm
{
	private Button yesButton = null;
	private Button noButton = null;
	
	private FootprintEntry footprint = null;
	
	public FriendFootprintForm (FentarelCanvas parent, FootprintEntry footprint)
	{
		super(parent,"Hide this footprint?", 0);
		this.footprint = footprint;
		
	}
	
	public void initialise()
	{
		super.initialise();
		
		this.yesButton = new Button(this,Event.FRIENDSFOOTPRINTS_REMOVE_BUTTON,"","Yes");
		this.yesButton.initialise();
		this.yesButton.setPosition(10,this.yesButton.getHeight());
		this.yesButton.setFromBottom(true);
		this.yesButton.setType(1);
		this.noButton = new Button(this,Event.CANCEL_BUTTON,"","No");
		this.noButton.initialise();
		// No is offset by its own width plus 10 and flagged from-right, so the pair mirrors each
		// other across the bottom of the form.
		this.noButton.setPosition(10+this.noButton.getWidth(),this.noButton.getHeight());
		this.noButton.setFromBottom(true);
		this.noButton.setFromRight(true);
		this.noButton.setType(1);
		
		this.addFormElement(yesButton, true);
		this.addFormElement(noButton, true);
		// Clearing the active item leaves neither answer preselected.
		this.setActiveItem(null);
	
	}
	
	public void dispose()
	{
		super.dispose();
		// Only the buttons are dropped here; the footprint reference survives dispose, so
		// getFootprint still returns it afterwards.
		this.yesButton = null;
		this.noButton = null;
	}
	
	public FootprintEntry getFootprint()
	{
		return this.footprint;
	}
}
