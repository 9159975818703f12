/*
 * Builds the eight-entry footprints pop-up menu. The constructor flags, plus setCurrentFootprint,
 * decide each entry's label and enabled state; setCurrentFootprint must be called before
 * initialise. Offline, the map, options and status entries are disabled. Without a name, or with
 * mode 0, the current-footprint entry stays disabled under a generic label. Entries marked
 * extended draw a small triangle at their right edge.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class FootprintsMenu extends MenuPopUp {
	private int itemsCount;

	private boolean isCurrentFootprintSet = false;
	private boolean isOnlineState = false;
	private String footprintName = null;
	private int footprintsMode;

	public FootprintsMenu(FentarelCanvas parent, boolean isOnlineState,
			int footprintsMode) {

		super(parent);

		this.isOnlineState = isOnlineState;
		this.footprintsMode = footprintsMode;
	}

	public void initialise() {
		super.initialise();

		Vector items = new Vector();

		MenuItem showMe = new MenuItem(this, Event.SHOW_ME_ON_MAP, activeMenuItem,
				"Show me on map");

		MenuItem newButton = new MenuItem(this, Event.FOOTPRINTS_MENU_NEW_BUTTON, activeMenuItem,
				"Add new Footprint");
		newButton.setExtended();

		MenuItem resumeFootprint = new MenuItem(this, Event.FOOTPRINTS_RESUME_BUTTON, activeMenuItem,
				"Resume");
		resumeFootprint.setExtended();

		MenuItem currentFootprint = null;
		if (footprintName != null && footprintsMode != 0) {
			// Shorten long names so they fit on the menu item
			if (footprintName.length() > 15) {
				footprintName = footprintName.substring(0, 14);
				footprintName = footprintName.concat("...");
			}
			currentFootprint = new MenuItem(this, Event.CURRENT_FOOTPRINT_MENU_BUTTON, activeMenuItem,
					footprintName);
		} else {
			currentFootprint = new MenuItem(this, Event.CURRENT_FOOTPRINT_MENU_BUTTON, activeMenuItem,
					"Current Footprint");
			currentFootprint.disable();
		}
		currentFootprint.setExtended();

		MenuItem options = new MenuItem(this, Event.FOOTPRINT_OPTIONS_MENU_BUTTON, activeMenuItem,
				"View Options");
		options.setExtended();

		MenuItem changeStatus = new MenuItem(this, Event.SHOW_STATUS_ELEMENT, activeMenuItem,
				"Change Status Message");

		if (!isOnlineState) {
			showMe.disable();
			options.disable();
			changeStatus.disable();
		}

		// Add order fixes the on-screen order and makes "Show me on map" the initial active item,
		// even when being offline has disabled it.
		items.addElement(showMe);
		items.addElement(newButton);
		items.addElement(resumeFootprint);
		items.addElement(currentFootprint);
		items.addElement(options);
		items.addElement(changeStatus);

		items.addElement(new MenuItem(this, Event.FORM_HELP_BUTTON, activeMenuItem, "Help"));

		items.addElement(new MenuItem(this, Event.EXIT_BUTTON, activeMenuItem, "Exit"));
		for (int i = 0; i < items.size(); i++) {
			MenuItem mi = (MenuItem) items.elementAt(i);
			mi.initialise();
			mi.setPosition(0, itemHeight * i);
			addFormElement(mi);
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

	public void setCurrentFootprint(String name) {
		this.footprintName = name;
	}

}
