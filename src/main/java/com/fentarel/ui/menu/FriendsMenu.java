package com.fentarel.ui.menu;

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

		// Search is created first but added fourth, so display order follows the addElement calls,
		// not creation.
		MenuItem searchFriends = new MenuItem(this, 1029, activeMenuItem,
				"Search");

		MenuItem showFriends = new MenuItem(this, 1034, activeMenuItem, "Show");

		// Extended items get a small triangle drawn at their right edge.
		showFriends.setExtended();

		items.addElement(new MenuItem(this, 1030, activeMenuItem, "Profile"));
		items.addElement(new MenuItem(this, 1031, activeMenuItem,
				"Send Message"));

		items.addElement(showFriends);
		items.addElement(searchFriends);

		items.addElement(new MenuItem(this, 46, activeMenuItem, "Refresh"));

		items.addElement(new MenuItem(this, 100, activeMenuItem, "Help"));

		items.addElement(new MenuItem(this, 1, activeMenuItem, "Exit"));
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
		// Seven items; at 20 pixels each the pop-up is 145 high.
		return itemsCount * itemHeight + 2 + 3;
	}

	public int getScreenWidth() {
		return itemWidth;
	}
}
