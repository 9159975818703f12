package com.fentarel.ui.ribbon.notifications;

import com.fentarel.ui.Event;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.MessagesTab;
import com.fentarel.ui.formelements.NotificationTabForm;
import com.fentarel.ui.formelements.TabContainer;
import com.fentarel.ui.ribbon.RibbonForm;

/**
 * The inbox form: a tab container with the messages tab and the friend feed tab. It is built
 * again on every initialise, which RibbonIcon calls each time the form opens.
 */
public class NotificationsForm extends RibbonForm {

	NotificationsIcon parent = null;
	private TabContainer tabContainer = null;
	private MessagesTab messagesTab = null;
	private NotificationTabForm notificationTab = null;
	Button closeButton = null;

	public NotificationsForm(NotificationsIcon parent) {
		super(parent);
		this.parent = parent;
		formPaddingWidth = 0;
	}

	public void initialise() {
		super.initialise();
		// Under the icon's lock, so data arriving meanwhile is neither lost nor added twice.
		synchronized (parent.cacheLock) {
			tabContainer = new TabContainer(this);
			messagesTab = new MessagesTab(tabContainer);
			notificationTab = new NotificationTabForm(tabContainer);
			// The tabs read the icon's caches in initialise.
			messagesTab.setNotificationIcon(parent);
			messagesTab.initialise();
			notificationTab.setNotificationIcon(parent);
			notificationTab.initialise();
			try {
				tabContainer.addTab(messagesTab);
				tabContainer.addTab(notificationTab);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		tabContainer.initialise();
		addFormElement(tabContainer, true);

		closeButton = new Button(this, Event.FORM_CLOSE_BUTTON, "", "Close");
		closeButton.initialise();
		closeButton.setType(2);
		closeButton.setVisibility(false);
		addFormElement(closeButton, true);
	}

	public void dispose() {
		synchronized (parent.cacheLock) {
			messagesTab = null;
			notificationTab = null;
		}
		super.dispose();
	}

	MessagesTab getMessagesTab() {
		return messagesTab;
	}

	NotificationTabForm getNotificationTab() {
		return notificationTab;
	}
}
