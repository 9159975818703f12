package com.fentarel.ui.ribbon.friends;

import SelmeVel.dto.Friend;

import com.fentarel.ui.Event;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.CheckBox;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.TextBox;
import com.fentarel.ui.ribbon.RibbonForm;
import com.fentarel.ui.ribbon.RibbonHelpForm;

/**
 * The FriendsForm is used to display the list of friends
 **/
public class FriendsForm extends RibbonForm{
	
	/**
	 * Guards the opening flag and the help button setup. dispose() waits on this lock until the
	 * worker thread has finished filling the form.
	 */
	final Object formLock = new Object();
	/**
	 * Held while the list box is refilled and while the form is disposed, so the two never run at
	 * the same time.
	 */
	final Object disposeLock = new Object();
	boolean opening = false;
	
	Button closeButton = null;
	Button helpButton = null;	
	ListBox friendsListBox = null;
	FriendsForm instance = null;
	Label friendsTitleLabel = null;
	FriendsIcon parent = null;
	Label searchLabel = null;
	TextBox searchTextBox = null;
	Button searchButton = null;
	CheckBox showFriendsOnMapCheckBox = null;
	
	
	/** Constructor */
	public FriendsForm(FriendsIcon parent){
		super(parent);
		// Kept so the anonymous Runnable below can pass this form as the parent of the elements it
		// creates.
		instance = this;
		this.parent = parent;
		formPaddingWidth = 0;
	}
	
	
	// Initialise the form with the appropriate data
	public void initialise(){
		super.initialise();
		
		// The form contents are filled in a worker thread; mark the form as opening
		synchronized(formLock){
			opening = true;
		}
		
		// Add the help form
		helpForm = new RibbonHelpForm(this, "FRIENDS", false);
		helpForm.initialise();
		helpForm.setPosition(0, 0);
		helpForm.setStretchHorizontally(true);
		helpForm.setSize(-1, getHeight());
		
		closeButton = new Button(this, Event.FORM_CLOSE_BUTTON, "", "Close");
		closeButton.initialise();
		
		// The list box, close button and friend data are added on this thread, so initialise()
		// returns before they exist.
		Thread t = new Thread(new Runnable(){
			public void run() {
				
				try{
					int yOffset = 0;
					
					System.out.println();
					friendsListBox = new ListBox(instance,Event.FRIENDS_LISTBOX);
					friendsListBox.initialise();
					friendsListBox.setStretchHorizontally(true);
					friendsListBox.setSize(-1, 220);
					friendsListBox.setPosition(0, yOffset);
					friendsListBox.setEmptyString("Loading friends..");
					addFormElement(friendsListBox, true);
					
					yOffset += friendsListBox.getHeight() + 3;
					
					closeButton.setFromBottom(true);
					closeButton.setType(2);
					closeButton.setVisibility(false);
					addFormElement(closeButton, true);
					
					setFriends(parent.getFriends());
					
				}catch(NullPointerException ex){
					ex.printStackTrace();
				}
				
				
				// This runs even when the block above threw, so opening is always cleared and any
				// waiter is always woken.
				synchronized(formLock){
					opening = false;
					   	// build up help button
				   	 helpButton = new Button(instance, Event.FRIENDS_MENU_BUTTON, "", "Help");
				   	 helpButton.initialise();
				   	 helpButton.setFromBottom(true);
					 helpButton.setType(1);
					 helpButton.setVisibility(false);
					 addFormElement(helpButton, true);
				
					// Wakes a dispose() call blocked on formLock.
					formLock.notifyAll();
				}
			}
		});		
		
		t.start();		
	}
	
	
	// Dispose the form. As the initialise() Threads off another Thread to fill
	// the controls with data, we need to make sure the initialisation is complete
	// before disposing the form
	public void dispose(){
		synchronized(formLock){
			try{
				// Waits only while the worker is still running. Once it has cleared opening, its
				// notifyAll has already happened and a wait would never return.
				if (opening){
					formLock.wait();
				}
			}catch(InterruptedException ex){}
		}
		
		synchronized(disposeLock){
			super.dispose();
		}
	}
	
	
	/**  
	 * Load an array of Friend objects into the friends list box
	 */
	public void setFriends(Friend[] list){
		synchronized(disposeLock){
			// A null list, or a call made before the worker has created the list box, leaves the
			// list as it is.
			if (friendsListBox != null && list != null){
				friendsListBox.clear();
									
				for (int i = 0; i < list.length; i++){
					
					FriendsListItem item = new FriendsListItem(list[i]);
					friendsListBox.addItem(item);
				}
				
				// Selects the first friend so the list has a current item. An empty list skips
				// this.
				if (list.length > 0){
					friendsListBox.setSelectedIndex(0);
				}
				
				// If the friends list is empty, disable the show friends on map check box
				if (showFriendsOnMapCheckBox != null){
					if (list.length == 0) {
						showFriendsOnMapCheckBox.disable();
					}else{
						showFriendsOnMapCheckBox.enable();
					}
				}
			}
		}
	}
	
	/** Online mode changes are not shown on this form */
	public void setOnlineMode(boolean state){
	}
	
	/** Set the show friends on map check box */
	public void setShowFriendsOnMap(boolean state){
		if (showFriendsOnMapCheckBox != null){
			showFriendsOnMapCheckBox.setState(state);
		}
	}
	
	/** Return the currently selected item */
	public Object getSelectedItem(){
		if (friendsListBox != null){
			return friendsListBox.getSelectedItem();
		}
		
		return null;
	}
	
}
