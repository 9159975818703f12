/*
 * Shows the user's conversation headers as a stretched list on a tab titled "Messages", alongside
 * a hidden menu button. initialise builds both and fills the list from notificationIcon, so
 * setNotificationIcon must be called first. Later calls to replaceConversationHeaders clear and
 * refill the list, and markAsRead flags one header as read in place. activate gives focus to the
 * list.
 */
package com.fentarel.ui.formelements;

import SelmeVel.dto.Conversation;
import SelmeVel.dto.ConversationHeader;

import com.fentarel.ui.Event;
import com.fentarel.ui.ribbon.notifications.MessageListItem;
import com.fentarel.ui.ribbon.notifications.NotificationsIcon;

/**
 * TabForm used to display the users messages in a list.
 *
 */
public class MessagesTab extends TabForm {

    NotificationsIcon notificationIcon = null;
    private ListBox listBox = null;
    private Button helpButton;

    public MessagesTab(TabContainer parent) {
        super(parent, "Messages");
    }

    public void initialise() {
        super.initialise();

        // Hidden menu button
        helpButton = new Button(this, Event.MESSAGE_MENU_BUTTON, "", "Menu");
        helpButton.initialise();
        helpButton.setType(1);
        helpButton.setVisibility(false);
        addFormElement(helpButton, true);

        // List box.
        listBox = new ListBox(this, Event.NOTIFICATIONS_MESSAGES_LISTBOX);
        listBox.initialise();
        listBox.setPosition(0, 6);
        listBox.setStretchHorizontally(true);
        listBox.setStretchVertically(true);
        // This placeholder stays until an empty header array arrives, which swaps it for "You have
        // no messages".
        listBox.setEmptyString("Loading messages...");
        replaceConversationHeaders(notificationIcon.getConversationHeaders());
        addFormElement(listBox, true);
    }

    public void dispose() {
        super.dispose();
    }

    public void activate() {
        setActiveItem(listBox);
    }

    public void replaceConversationHeaders(ConversationHeader[] conversations) {
        // Before initialise the list is absent and the call does nothing; conversations must be
        // non-null, since its length is read.
        if (listBox != null) {
            // Delete all items from the list.
            listBox.clear();
            // After clear the item count is 0, so this depends only on the array being empty.
            if (conversations.length == 0 && listBox.getItemCount() == 0) {
                listBox.setEmptyString("You have no messages");
            }

            // Add the items to the list.
            for (int i = 0; i < conversations.length; i++) {
                listBox.addItem(new MessageListItem(conversations[i]));
            }
        }
    }

    /**
     * Finds the correct conversation and flags it as read.
     * @param conversation
     */
    public void markAsRead(Conversation conversation) {
        if (listBox != null) {
            // Find the conversation in the list.
            for (int i = 0; i < listBox.getItemCount(); i++) {
                // Assumes every row is a MessageListItem wrapping a ConversationHeader; matching
                // is by id, only the first match is changed, and no repaint is requested here.
                MessageListItem headerItem = (MessageListItem) listBox.getElementAt(i);
                ConversationHeader header = (ConversationHeader) headerItem.getItem();
                if (header.id == conversation.id) {
                    // Mark as read.
                    header.isRead = true;
                    return;
                }
            }
        }
    }

    public void setNotificationIcon(NotificationsIcon icon) {
        notificationIcon = icon;

    }
}
