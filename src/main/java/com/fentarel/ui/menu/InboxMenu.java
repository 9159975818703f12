/*
 * Builds an inbox pop-up menu whose first entry depends on the tabSelected flag given to the
 * constructor.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class InboxMenu extends MenuPopUp {
	private int itemsCount;
	private boolean tabSelected = false;

	public InboxMenu(FentarelCanvas parent, boolean tabSelected) {
		super(parent);
		// There is no setter, so the flag is fixed for this instance and read only in initialise.
		this.tabSelected = tabSelected;
	}

	public void initialise() {
		super.initialise();

		System.out.println("Menu: initialized");

		Vector items = new Vector();

		// With tabSelected true, the menu has three items and View Message becomes active. With
		// false, it has two items and Help is active, so getScreenHeight drops by one itemHeight.
		if (tabSelected)
			items.addElement(new MenuItem(this, Event.CONVERSATION_VIEW_MENU, activeMenuItem,
					"View Message"));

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
