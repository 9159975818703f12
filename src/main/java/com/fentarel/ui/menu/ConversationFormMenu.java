/*
 * Builds a three-entry pop-up menu with Reply, Help and Exit. initialise stacks the items one
 * itemHeight apart and makes Reply the active item. getScreenHeight depends on the count stored at
 * the end of initialise.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class ConversationFormMenu extends MenuPopUp {
	private int itemsCount;

	public ConversationFormMenu(FentarelCanvas parent) {
		super(parent);

	}

	public void initialise() {
		super.initialise();

		System.out.println("Menu: initialized");

		Vector items = new Vector();

		items.addElement(new MenuItem(this, Event.CONVERSATION_REPLY_BUTTON, activeMenuItem, "Reply"));
		items.addElement(new MenuItem(this, Event.FORM_HELP_BUTTON, activeMenuItem, "Help"));

		items.addElement(new MenuItem(this, Event.EXIT_BUTTON, activeMenuItem, "Exit"));
		for (int i = 0; i < items.size(); i++) {
			MenuItem ma = (MenuItem) items.elementAt(i);
			ma.initialise();
			ma.setPosition(0, itemHeight * i);
			addFormElement(ma);
		}
		setActiveItem((MenuItem) items.elementAt(0));

		itemsCount = items.size();
	}

	public void dispose() {
		super.dispose();
	}

	public int getScreenHeight() {
		// With three items and an itemHeight of 25, this yields 3 * 25 + 5 = 80.
		return itemsCount * itemHeight + 2 + 3;
	}

	public int getScreenWidth() {
		return itemWidth;
	}

}
