/*
 * Popup listing a friend's breadcrumbs. initialise builds a list box and a Close button, fills the
 * list at once if the Friend already holds breadcrumbs, then starts a background thread that shows
 * a loading message and passes this popup to the Friend's refresh call. updateBreadCrumbs and
 * updateErrorBreadCrumbs both hide that loading message; the first rebuilds the list from the
 * Friend's current array, the second shows the error text in a popup message.
 */
package com.fentarel.ui.popups;

import SelmeVel.dto.BreadCrumb;
import SelmeVel.dto.Friend;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.ribbon.breadcrumbs.BreadCrumbListItem;

public class FriendsBreadcrumbListPopup extends PopUpForm
{
	
	private ListBox breadcrumbsListBox = null;
	
	private final Friend friendDetail;
	/**
	 * Kept in its own field because the callbacks need the canvas for loading and popup messages.
	 */
	private final FentarelCanvas parent;
	public FriendsBreadcrumbListPopup(FentarelCanvas parent, String prompt, Friend friend)
	{
		super(parent, prompt, Event.CANCEL_BUTTON);
		this.friendDetail = friend;
		this.parent = parent;
	}
	
	public void initialise()
	{
		super.initialise();

		int yOffset = this.getPromptHeight() + 10;
		
		this.breadcrumbsListBox = new ListBox(this, Event.FRIENDDETAIL_BREADCRUMBS_LISTBOX);
		this.breadcrumbsListBox.initialise();
		this.breadcrumbsListBox.setPosition(0, yOffset);
		this.breadcrumbsListBox.setStretchHorizontally(true);
		this.breadcrumbsListBox.setEmptyString("Loading breadcrumbs...");
		this.addFormElement(this.breadcrumbsListBox, true);
		
		// Cached breadcrumbs are shown straight away, so the list is not left on the loading text
		// while the refresh runs.
		if (this.friendDetail.getBreadCrumbs() != null)
			updateBreadCrumbs();
		yOffset+=breadcrumbsListBox.getHeight()+5;
		
		//Close Button
		Button closeButton = new Button(this, Event.CANCEL_BUTTON, "", "Close");
		closeButton.initialise();
		closeButton.setPosition(closeButton.getWidth(), closeButton.getHeight());
		closeButton.setFromRight(true);
		closeButton.setFromBottom(true);
		closeButton.setType(2);
		this.addFormElement(closeButton, true);
		
		// Width 0 leaves horizontal sizing to the stretch flag; height fills the space under the
		// prompt and above Close with 20 pixels to spare, e.g. form 300, prompt 30, button 25
		// gives 225.
		this.breadcrumbsListBox.setSize(0, this.getHeight() - this.getPromptHeight() - closeButton.getHeight()-20);
		
		// Inside the anonymous Runnable, this would refer to the Runnable, so the popup is
		// captured in a final local first.
		final FriendsBreadcrumbListPopup instance = this;
		
		// The refresh runs on its own thread, so initialise returns without waiting for it.
		Thread breadcrumbThread = new Thread(new Runnable() {
			public void run()
			{
				parent.showLoadingMessage("Looking for breadcrumbs");
				friendDetail.refreshBreadCrumbsList(instance);
			}
		});
		breadcrumbThread.start();
	}
	
	public void dispose()
	{
		super.dispose();
	}
	
	public void updateErrorBreadCrumbs(String message)
	{
		parent.hideLoadingMessage();
		parent.showPopupMessage(message, 2000,true);
	}
	
	public void updateBreadCrumbs()
	{
		System.out.println("FriendsBreadcrumbListPopup: updating breadcrumbs"); 
		parent.hideLoadingMessage();
		// Guards calls that arrive before initialise has created the list box.
		if (this.breadcrumbsListBox != null)
		{
			if (this.friendDetail.getBreadCrumbs() != null) 
			{
				System.out.println("FriendsBreadcrumbListPopup: updating breadcrumbs");
				// Clearing first makes each update replace the list rather than append to it.
				this.breadcrumbsListBox.clear();
				for (int i=0;i<this.friendDetail.getBreadCrumbs().length;i++)
				{
					BreadCrumb fe = this.friendDetail.getBreadCrumbs()[i];
					this.breadcrumbsListBox.addItem(new BreadCrumbListItem(fe));
				}
				
			}
			// Switched after every update, so an empty result reads "No breadcrumbs found" instead
			// of the loading text.
			this.breadcrumbsListBox.setEmptyString("No breadcrumbs found");
		}
	}
	
	/**
	 * Anchors the popup at the top and reports the base canvas size as its screen size.
	 */
	public int getYPosition() 
	{ 
		return 0;
	}
	public int getScreenWidth()
	{
		return this.getBaseCanvas().getWidth();
	}
	
	public int getScreenHeight()
	{
		return this.getBaseCanvas().getHeight();
	}

	public final Friend getFriend() 	{
		return friendDetail;
	}
	
	
}
