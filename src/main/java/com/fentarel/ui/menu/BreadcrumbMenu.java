/*
 * Builds a two-entry pop-up menu, Help then Exit, each bound to an Event id. initialise stacks the
 * items one itemHeight apart and selects Help. getScreenHeight relies on the count stored last in
 * initialise, giving 2 * itemHeight + 5.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class BreadcrumbMenu extends MenuPopUp {
	private int itemsCount;

	public BreadcrumbMenu(FentarelCanvas parent) {
		super(parent);

	}

	public void initialise() {
		super.initialise();

		System.out.println("Menu: initialized");

		Vector items = new Vector();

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
		// Before initialise runs, itemsCount is still 0, so this returns only 5.
		return itemsCount * itemHeight + 2 + 3;
	}

	public int getScreenWidth() {
		return itemWidth;
	}

}
