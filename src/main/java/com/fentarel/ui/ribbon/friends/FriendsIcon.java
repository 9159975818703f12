package com.fentarel.ui.ribbon.friends;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.dto.Friend;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;

/** 
 * FriendsIcon encapsulates a form which displays a list of friends
 * 
 **/
public class FriendsIcon extends RibbonIcon{

	FriendsForm form = null;
	private boolean onlineMode = true;
	/**
	 * Set once the online mode has been read, so only the first getOnlineMode() can block.
	 */
	private boolean readMemoryStore = false;
	private boolean showFriendsOnMap = true;
	/**
	 * open() does nothing until setFriends() has been called at least once, even if that call
	 * passed null.
	 */
	private boolean gotFriends = false;
	
	public FriendsIcon(Ribbon parent){
		super(parent, "Friends");
	}
	
	/** Initialise the form */
	public void initialise(){
		// A new form is built on every initialise(). dispose() drops it, and calls that pass
		// through form are skipped while it is null.
		form = new FriendsForm(this);
		setForm(form);
		
		super.initialise(UIConstants.activeFriends);
	}
	

	// read the online mode once the application has finished initialising
	private void readMemoryStore(){
		// Blocks until the application reports that initialisation is complete. Checking the flag
		// first avoids waiting when it has already finished.
		synchronized(TourismRadioMIDlit.initializedObject){
			try{
				if (!TourismRadioMIDlit.initialisationComplete){
					TourismRadioMIDlit.initializedObject.wait();
				}
				onlineMode = TourismRadioMIDlit.instance.getOnlineState();
			}catch(InterruptedException e){}
		}
		// Also set after an interrupt, so onlineMode keeps its previous value and the store is not
		// read again.
		readMemoryStore = true;
	}
	
	/** Dispose the form */
	public void dispose(){
		super.dispose();
		form = null;
	}
	
	/**  Return the online/offline mode value */
	public boolean getOnlineMode(){
		if (!readMemoryStore){
			readMemoryStore();
		}
		return onlineMode;
	}
	
	/** Set the online mode */
	public void setOnlineMode(boolean mode){
		onlineMode = mode;
		System.out.println("FriendsIcon: setting onlineMode: " + mode);
		if (form != null){
			form.setOnlineMode(mode);
		}
	}
	
	/**
	 *  Set the friends data and pass it into the friends form to display
	 */
	public void setFriends(Friend[] friends){
		gotFriends = true;
		System.out.println("FriendsIcon: setFriends");
		if (form != null){
			form.setFriends(friends);
		}		
	}
	
	/** Update a friend's details in the master list. */
	public void updateFriend(Friend friend) {
		
		// If this buddy is in our Master list, then update the master list's details
		// with the new buddy's details
		if (TourismRadioMIDlit.instance.getMasterFriendsList() != null){
			// Looks up the stored friend with the same user id. A friend that is not in the master
			// list is ignored.
			Friend copy = TourismRadioMIDlit.instance.getFriendById(friend.userid);
			
			if (copy != null){
				// copy the details from the new friend into the friend in the master list
				friend.copyTo(copy);
				
				// refresh the list
				if (form != null){
					// Reloads the whole master list into the form, not only the changed row.
					form.setFriends(TourismRadioMIDlit.instance.getMasterFriendsList());
				}
			}
		}	
	}
	
	/** get the state of show friends on map */
	public boolean getShowFriendsOnMap(){
		return showFriendsOnMap;
	}
	
	/** 
	 * Set the state of the show friends on map (used on initialisation
	 * to set the switch, rather than change the state */
	public void setShowFriendsOnMap(boolean state){
		showFriendsOnMap = state;
		if (form != null){
			form.setShowFriendsOnMap(state);
		}
	}
	
	/** Returns the list of friends */
	public final Friend[] getFriends(){
		return TourismRadioMIDlit.instance.getMasterFriendsList();
	}
	
	/** Open the form, only once the friends list has been set */
	public void open(int direction)
    {
		if (gotFriends) {
			super.open();
		}
    }
	
	/**
	 * Return the current selected item in the form 
	 */
	public Object getSelectedItem(){
		if (form != null){
			return form.getSelectedItem();
		}
		
		return null;
	}
}
