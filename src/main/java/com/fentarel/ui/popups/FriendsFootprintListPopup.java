/*
 * Popup listing a friend's footprints, built and refreshed the same way as the breadcrumb popup.
 * initialise adds a list box and Close button, shows any footprints the Friend already holds, then
 * starts a thread that shows a loading message and hands this popup to the Friend's refresh call.
 * updateFootprints rebuilds the list from the Friend's array; updateErrorFootprints hides the
 * loading message and shows the error.
 */
package com.fentarel.ui.popups;

import SelmeVel.dto.Friend;
import SelmeVel.footprint.FootprintEntry;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.ribbon.footprints.FootprintListItem;

public class FriendsFootprintListPopup extends PopUpForm
{
	
	private ListBox footprintsListBox = null;
	
	private final Friend friendDetail;
	private final FentarelCanvas parent;
	public FriendsFootprintListPopup(FentarelCanvas parent, String prompt, Friend friend)
	{
		super(parent, prompt, Event.CANCEL_BUTTON);
		this.friendDetail = friend;
		this.parent = parent;
	}
	
	public void initialise()
	{
		super.initialise();

		int yOffset = this.getPromptHeight() + 10;
		
		footprintsListBox = new ListBox(this, Event.FRIENDSFOOTPRINTS_FOOTPRINTS_LISTBOX);
		footprintsListBox.initialise();
		footprintsListBox.setPosition(0, yOffset);
		footprintsListBox.setStretchHorizontally(true);
		footprintsListBox.setEmptyString("Loading footprints...");
		this.addFormElement(footprintsListBox, true);
		
		// Existing footprints are listed immediately, before the background refresh finishes.
		if (this.friendDetail.getFootprints() != null)
			updateFootprints();
		yOffset+=footprintsListBox.getHeight()+5;
		
		//Close Button
		Button closeButton = new Button(this, Event.CANCEL_BUTTON, "", "Close");
		closeButton.initialise();
		closeButton.setPosition(closeButton.getWidth(), closeButton.getHeight());
		closeButton.setFromRight(true);
		closeButton.setFromBottom(true);
		closeButton.setType(2);
		this.addFormElement(closeButton, true);
		
		// The list takes the height left between prompt and Close button minus a 20 pixel margin;
		// width comes from horizontal stretching.
		this.footprintsListBox.setSize(0, this.getHeight() - this.getPromptHeight() - closeButton.getHeight()-20);
		
		// A final reference is needed because this inside the Runnable would not be the popup.
		final FriendsFootprintListPopup instance = this;
		
		Thread footprintThread = new Thread(new Runnable() {
			public void run()
			{
				parent.showLoadingMessage("Looking for footprints");
				friendDetail.refreshFootprintList(instance);
			}
		});
		footprintThread.start();
	}
	
	public void dispose()
	{
		super.dispose();
	}
	
	public void updateFootprints()
	{
		parent.hideLoadingMessage();
		// Does nothing to the list if the list box has not been created yet.
		if (footprintsListBox != null)
		{
			if (this.friendDetail.getFootprints() != null) 
			{
				footprintsListBox.clear();
				for (int i=0;i<this.friendDetail.getFootprints().length;i++)
				{
					FootprintEntry fe = this.friendDetail.getFootprints()[i];
					// Each entry is stamped with the friend's full name before listing; this
					// writes to the shared FootprintEntry objects held by the Friend.
					fe.userName = this.friendDetail.fullname;
					footprintsListBox.addItem(new FootprintListItem(fe));
				}
				
			}
			// Set after any update so an empty list shows "No footprints found" rather than
			// "Loading footprints...".
			footprintsListBox.setEmptyString("No footprints found");
		}
	}
	
	public void updateErrorFootprints(String message)
	{
		parent.hideLoadingMessage();
		// Same as the breadcrumb error path but passes 3000 instead of 2000 as the display value.
		parent.showPopupMessage(message, 3000,true);
	}
	
	public int getYPosition() 
	{ 
		return 0;
	}
	public int getScreenWidth()
	{
		return getBaseCanvas().getWidth();
	}
	
	public int getScreenHeight()
	{
		return getBaseCanvas().getHeight();
	}
	
	
}
