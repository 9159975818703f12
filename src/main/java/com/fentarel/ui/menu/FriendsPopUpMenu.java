/*
 * Builds a five-entry pop-up menu: Send Message, Show on map, Footprints, Breadcrumbs and Exit,
 * with no Help entry. The three show entries reuse the event ids of FriendsShowSubmenu, so both
 * menus raise the same events for them.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class FriendsPopUpMenu extends MenuPopUp {
	private int itemsCount;

	public FriendsPopUpMenu(FentarelCanvas parent) {
		super(parent);
	}

	public void initialise() {
		super.initialise();

		System.out.println("Menu: initialized");

		Vector items = new Vector();

		items.addElement(new MenuItem(this, Event.FRIENDS_SEND_MESSAGE_MENU, activeMenuItem,
				"Send Message"));

		items.addElement(new MenuItem(this, Event.FRIENDDETAIL_SHOWFRIEND_BUTTON, activeMenuItem, "Show on map"));
		items.addElement(new MenuItem(this, Event.FRIENDDETAIL_FOOTPRINTS_BUTTON, activeMenuItem, "Footprints"));
		items.addElement(new MenuItem(this, Event.FRIENDDETAIL_BREADCRUMBS_BUTTON, activeMenuItem, "Breadcrumbs"));
		items.addElement(new MenuItem(this, Event.EXIT_BUTTON, activeMenuItem, "Exit"));
		for (int i = 0; i < items.size(); i++) {
			MenuItem ma = (MenuItem) items.elementAt(i);
			ma.initialise();
			// Item i sits at y = itemHeight * i, so with an itemHeight of 25, Exit (index 4) is
			// placed at 100.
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
