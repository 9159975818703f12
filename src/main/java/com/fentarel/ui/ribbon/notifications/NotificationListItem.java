/*
 * Builds one list row from a Notification: the constructor picks the detail text once, and paint
 * draws the user name, an optional date and that detail, with a highlight image underneath when
 * the draw mode is 1. Marking keeps no state, so isMarked always returns false.
 */
package com.fentarel.ui.ribbon.notifications;

import SelmeVel.dto.Notification;
import SelmeVel.util.Utils;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomFont;
import com.fentarel.ui.fonts.CustomTinyFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import javax.microedition.lcdui.Graphics;

/**
 * One row of the friend feed: who, when, and what the notification is about. Its value is the
 * Notification itself.
 */
public class NotificationListItem implements ListBoxItem {

	private Notification notification = null;
	private int drawMode = 0;
	private ListBox parent = null;
	private CustomFont tinyFont = null;
	/** Line under the name: the notification's own parameter, or else its type. */
	private String detail;

	public NotificationListItem(Notification n) {
		this.notification = n;
		tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);
		// Takes the first parameter that is neither null nor empty, in this order. For example, a
		// null footprint name, an empty breadcrumb name and a photo description "x" give "x".
		detail = firstSet(new String[] { n.paramFootprintName, n.paramBreadcrumbName,
				n.paramPhotoDescription, n.paramMapItemName, n.paramGroupName, n.paramString });
		if (detail == null) {
			detail = n.type;
		}
	}

	/**
	 * Returns null when every value is null or empty, and so the constructor falls back to the
	 * type.
	 */
	private static String firstSet(String[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && values[i].length() > 0) {
				return values[i];
			}
		}
		return null;
	}

	public void dispose() {}

	/** Fixed at 50 pixels, as the message rows. */
	public int getHeight() {
		return 50;
	}

	public Object getItem() {
		return notification;
	}

	public void paint(Graphics g, int x, int y, int width) {
		// The image is drawn first so the border and text appear over it.
		if (drawMode == 1) {
			g.drawImage(UIConstants.messagesActiveMenuItem, x + 2, y, 0);
		}
		g.setColor(10526880);
		g.drawRect(x, y, width, getHeight());

		UIConstants.arialFont.drawString(g, notification.paramUserName, x + 5, y + 5);
		// A happenedOn of 0 draws no date line.
		if (notification.happenedOn != 0) {
			tinyFont.drawString(g, Utils.convertDateToString(notification.happenedOn, 0),
					x + 5, y + CustomBlackFont.getFont().getHeight() + 10, 0);
		}
		UIConstants.arialFont.drawString(g, detail, x + 5, y + 32);
	}

	public void setDrawMode(int option) {
		drawMode = option;
	}

	public void setParent(ListBox parent) {
		this.parent = parent;
	}

	public void mark(boolean mark) { }
	public boolean isMarked() { return false; }
}
