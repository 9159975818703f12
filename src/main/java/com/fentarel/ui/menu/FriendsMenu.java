/*
 * Builds a seven-entry friends pop-up menu: Profile, Send Message, Show, Search, Refresh, Help and
 * Exit. initialise lays them out top to bottom, makes Profile active and stores the count that
 * getScreenHeight uses.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class FriendsMenu extends MenuPopUp {
	private int itemsCount;

	public FriendsMenu(FentarelCanvas parent) {
		super(parent);

	}

	public void initialise() {
		super.initialise();

		System.out.println("Menu: initialized");

		Vector items = new Vector();

		MenuItem searchFriends = new MenuItem(this, Event.SEARCH_FRIENDS_MENU, activeMenuItem,
				"Search");

		MenuItem showFriends = new MenuItem(this, Event.FRIENDS_SHOW_SUBMENU, activeMenuItem, "Show");

		// Only Show is extended, so it is the only entry that draws the triangle marker at its
		// right edge.
		showFriends.setExtended();

		items.addElement(new MenuItem(this, Event.FRIENDS_SHOW_PROFILE_MENU, activeMenuItem, "Profile"));
		items.addElement(new MenuItem(this, Event.FRIENDS_SEND_MESSAGE_MENU, activeMenuItem,
				"Send Message"));

		// Search and Show are built earlier but placed here. Position follows add order, not
		// creation order, so Show sits third and Search fourth.
		items.addElement(showFriends);
		items.addElement(searchFriends);

		items.addElement(new MenuItem(this, Event.FRIENDS_REFRESH_BUTTON, activeMenuItem, "Refresh"));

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
		return itemsCount * itemHeight + 2 + 3;
	}

	public int getScreenWidth() {
		return itemWidth;
	}
}
