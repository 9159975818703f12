package com.fentarel.ui.ribbon.notifications;

import SelmeVel.dto.Conversation;
import SelmeVel.dto.ConversationHeader;
import SelmeVel.dto.Notification;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.formelements.MessagesTab;
import com.fentarel.ui.formelements.NotificationTabForm;
import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;

/**
 * The inbox icon. It keeps the conversation headers and notifications that arrive from the
 * network, so its form can show them whenever it opens, and passes new data on to the open tabs.
 */
public class NotificationsIcon extends RibbonIcon {

	NotificationsForm form = null;
	/**
	 * Guards the caches and the form's tabs: the network threads write them while the form builds
	 * its tabs from them.
	 */
	final Object cacheLock = new Object();
	private ConversationHeader[] conversationHeaders = new ConversationHeader[0];
	private Notification[] notifications = null;

	public NotificationsIcon(Ribbon parent) {
		super(parent, "Inbox");
	}

	public void initialise() {
		form = new NotificationsForm(this);
		setForm(form);
		super.initialise(UIConstants.activeInbox);
	}

	public void dispose() {
		super.dispose();
		form = null;
	}

	/** Never null. */
	public ConversationHeader[] getConversationHeaders() {
		synchronized (cacheLock) {
			return conversationHeaders;
		}
	}

	/** Null until the first notifications arrive. */
	public Notification[] getNotifications() {
		synchronized (cacheLock) {
			return notifications;
		}
	}

	/** Appends to the cache; the open feed tab inserts them at its top. */
	public void addNotifications(Notification[] added) {
		if (added == null) {
			return;
		}
		synchronized (cacheLock) {
			int old = notifications == null ? 0 : notifications.length;
			Notification[] all = new Notification[old + added.length];
			if (old > 0) {
				System.arraycopy(notifications, 0, all, 0, old);
			}
			System.arraycopy(added, 0, all, old, added.length);
			notifications = all;
			NotificationsForm f = form;
			NotificationTabForm tab = f == null ? null : f.getNotificationTab();
			if (tab != null) {
				tab.insertNotifications(added);
			}
		}
		repaint();
	}

	public void replaceConversationHeaders(ConversationHeader[] headers) {
		synchronized (cacheLock) {
			conversationHeaders = headers == null ? new ConversationHeader[0] : headers;
			NotificationsForm f = form;
			MessagesTab tab = f == null ? null : f.getMessagesTab();
			if (tab != null) {
				tab.replaceConversationHeaders(conversationHeaders);
			}
		}
		repaint();
	}

	public void markAsRead(Conversation conversation) {
		synchronized (cacheLock) {
			for (int i = 0; i < conversationHeaders.length; i++) {
				if (conversationHeaders[i].id == conversation.id) {
					conversationHeaders[i].isRead = true;
				}
			}
			NotificationsForm f = form;
			MessagesTab tab = f == null ? null : f.getMessagesTab();
			if (tab != null) {
				tab.markAsRead(conversation);
			}
		}
		repaint();
	}
}
