/*
 * Shows notifications in a stretched list on a tab titled "Friend Feed", alongside a hidden menu
 * button. initialise fills the list from notificationIcon, so setNotificationIcon must come first,
 * and it ends with a repaint. insertNotifications prepends each entry, so an array a, b, c appears
 * as c, b, a above earlier rows.
 */
package com.fentarel.ui.formelements;

import SelmeVel.dto.Notification;

import com.fentarel.ui.Event;
import com.fentarel.ui.ribbon.notifications.NotificationListItem;
import com.fentarel.ui.ribbon.notifications.NotificationsIcon;

public class NotificationTabForm extends TabForm {

    NotificationsIcon notificationIcon = null;
    private ListBox listBox = null;
    private Button helpButton;

    public NotificationTabForm(TabContainer parent) {
        super(parent, "Friend Feed");
    }

    public void initialise() {
        super.initialise();

        // Hidden menu button
        helpButton = new Button(this, Event.NOTIFICATIONS_MENU_BUTTON, "", "Menu");
        helpButton.initialise();
        helpButton.setType(1);
        helpButton.setVisibility(false);
        addFormElement(helpButton, true);

        // List box.
        listBox = new ListBox(this, Event.NOTIFICATIONS_LISTBOX);
        listBox.initialise();
        // Set before stretching, so the placeholder width comes from the default 180-pixel list,
        // giving 170.
        listBox.setEmptyString("Loading notifications...");
        listBox.setPosition(0, 6);
        listBox.setStretchHorizontally(true);
        listBox.setStretchVertically(true);
        insertNotifications(notificationIcon.getNotifications());
        addFormElement(listBox, true);
        
        repaint();
    }

    public void setNotificationIcon(NotificationsIcon icon) {
        notificationIcon = icon;
    }

    public void dispose() {
        super.dispose();
    }

    public void insertNotifications(
            Notification[] notifications) {
        // Null arrays are ignored, and nothing is cleared, so repeated calls accumulate rows.
        if (listBox != null && notifications != null) {
            // Add the items to the list.
            for (int i = 0; i < notifications.length; i++) {
                listBox.insertItem(new NotificationListItem(notifications[i]));
            }
        }
    }
}
