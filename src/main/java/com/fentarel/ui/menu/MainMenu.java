/*
 * Builds a two-entry pop-up menu, Register then Exit, with Register active first. It keeps dispose
 * and getScreenWidth from MenuPopUp and overrides only the height, which is 2 * itemHeight + 5
 * after initialise.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class MainMenu extends MenuPopUp {
	private int itemsCount;

	public MainMenu(FentarelCanvas parent) {
		super(parent);
	}

	public void initialise() {
		super.initialise();

		System.out.println("Menu: initialized");

		Vector items = new Vector();

		items.addElement(new MenuItem(this, Event.LOGIN_REGISTER_BUTTON, activeMenuItem, "Register"));
		items.addElement(new MenuItem(this, Event.EXIT_BUTTON, activeMenuItem, "Exit"));
		for (int i = 0; i < items.size(); i++) {
			MenuItem ma = (MenuItem) items.elementAt(i);
			ma.initialise();
			ma.setPosition(0, itemHeight * i);
			addFormElement(ma);
		}
		setActiveItem((MenuItem) items.elementAt(0));

		// Until this line runs, itemsCount is 0, so getScreenHeight returns just 5.
		itemsCount = items.size();
	}

	public int getScreenHeight() {
		return itemsCount * itemHeight + 2 + 3;
	}

}
