/*
 * Builds a three-entry submenu, On Map, Footprints and Breadcrumbs, that shares its event ids with
 * FriendsPopUpMenu. Unlike the pop-up menus, it overrides getYPosition and not getScreenWidth.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class FriendsShowSubmenu extends Submenu {
	private int itemsCount = 0;

	public FriendsShowSubmenu(FentarelCanvas parent) {
		super(parent);

	}

	public void initialise() {
		super.initialise();

		Vector items = new Vector();

		items.addElement(new MenuItem(this, Event.FRIENDDETAIL_SHOWFRIEND_BUTTON, activeMenuItem, "On Map"));
		items.addElement(new MenuItem(this, Event.FRIENDDETAIL_FOOTPRINTS_BUTTON, activeMenuItem, "Footprints"));

		items
				.addElement(new MenuItem(this, Event.FRIENDDETAIL_BREADCRUMBS_BUTTON, activeMenuItem, "Breadcrumbs"));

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

	public int getYPosition() {
		// The offset is a fixed 195 whatever the item count; with three items the height is 3 *
		// itemHeight + 5.
		return 195;
	}

	public int getScreenHeight() {
		return itemsCount * itemHeight + 2 + 3;
	}

}
