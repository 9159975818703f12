/*
 * Shows a fixed 200×250 popup titled "Select Recipient" with a friends list box above a centred
 * Cancel button. initialise must run before setFriends, and each setFriends call replaces the list
 * contents with one FriendsListItem per friend, in array order.
 */
package com.fentarel.ui.popups;

import SelmeVel.dto.Friend;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.ribbon.friends.FriendsListItem;

public class SelectFriendPopup extends PopUpForm {

    private ListBox listBox = null;
    private Button cancelButton = null;

    public SelectFriendPopup(FentarelCanvas parent) {
        super(parent, "Select Recipient", Event.CANCEL_BUTTON);
    }

    public void initialise() {
        super.initialise();

        // The list starts 15 px below the prompt text.
        int yOffset = this.getPromptHeight() + 15;

        listBox = new ListBox(this, Event.CONVERSATION_FRIENDS_LISTBOX);
        listBox.initialise();
        listBox.setPosition(0, yOffset);
        listBox.setStretchHorizontally(true);
        listBox.setSize(-1, 150);
        addFormElement(listBox, true);

        cancelButton = new Button(this, Event.CANCEL_BUTTON, "", "Cancel");
        cancelButton.initialise();
        cancelButton.setCenterHorizontally(true);
        cancelButton.setFromBottom(true);
        cancelButton.setPosition(0, cancelButton.getHeight());
        cancelButton.setType(2);
        addFormElement(cancelButton, true);
    }

    public void dispose() {
        super.dispose();
    }

    public int getScreenHeight() {
        return 250;
    }

    public int getScreenWidth() {
        return 200;
    }

    /**
     * A null array, or a call made before initialise has created the list box, leaves the list
     * untouched; an empty array just clears it.
     */
    public void setFriends(Friend[] friendlist) {
        if (friendlist == null || listBox == null) {
            return;
        }

        listBox.clear();
        for (int i = 0; i < friendlist.length; i++) {
            FriendsListItem item = new FriendsListItem(friendlist[i]);
            listBox.addItem(item);
        }
    }


}
