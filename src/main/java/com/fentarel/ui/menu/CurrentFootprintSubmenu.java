/*
 * Builds a submenu for the running footprint: pause or start, stop, take photo, show or hide path,
 * and sync. Two setters raise flags that initialise reads to pick labels, so they must be called
 * before initialise; calling them afterwards does not change items already built. The online flag
 * and footprint type given to the constructor decide which entries are disabled.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class CurrentFootprintSubmenu extends Submenu {
	private int itemsCount = 0;
	private boolean onlineMode;
	private boolean isFootprintStopped;
	private String label = "Pause";
	private int footprintType;
	String showLabel = "Show Path on Map";
	private boolean ispathShown = false;

	public CurrentFootprintSubmenu(FentarelCanvas parent, boolean onlineMode,
			int type) {
		super(parent);
		yPosition = 20;
		this.footprintType = type;
		this.onlineMode = onlineMode;
	}

	public void initialise() {
		super.initialise();

		Vector items = new Vector();

		// The label fields are changed in place and never reset, so once they read "Start" or
		// "Hide Path on Map" they keep that text for later initialise calls.
		if (isFootprintStopped)
			label = "Start";

		if (ispathShown)
			showLabel = "Hide Path on Map";

		items.addElement(new MenuItem(this, Event.FOOTPRINTS_PAUSE_BUTTON, activeMenuItem, label));
		items.addElement(new MenuItem(this, Event.FOOTPRINTS_STOP_BUTTON, activeMenuItem, "Stop"));
		// MenuItem draws "[7]" near the right edge only when UIConstants.arialFont is set.
		items
				.addElement(new MenuItem(this, Event.FOOTPRINTS_TAKEPHOTO_BUTTON, activeMenuItem, "Take Photo",
						"[7]"));
		MenuItem showPath = new MenuItem(this, Event.FOOTPRINTS_SHOWFOOTPRINT_BUTTON, activeMenuItem, showLabel);

		System.out.println("ONline Mode" + onlineMode);

		// A disabled MenuItem is drawn grey and ignores the fire and left soft keys.
		if (!onlineMode)
			showPath.disable();
		else
			showPath.enable();

		items.addElement(showPath);

		MenuItem sync = new MenuItem(this, Event.FOOTPRINTS_SYNCLOCAL_BUTTON, activeMenuItem,
				"Sync with server");

		// Syncing is unavailable offline and for footprint type 2
		if (footprintType == 2 || !onlineMode)
			sync.disable();
		items.addElement(sync);

		for (int i = 0; i < items.size(); i++) {
			MenuItem ma = (MenuItem) items.elementAt(i);
			ma.initialise();
			ma.setPosition(0, itemHeight * i);
			addFormElement(ma);
		}
		setActiveItem((MenuItem) items.elementAt(0));

		itemsCount = items.size();
	}

	public int getYPosition() {
		return 175;
	}

	public void dispose() {
		super.dispose();
	}

	public int getScreenHeight() {
		return itemsCount * itemHeight + 2 + 3;
	}

	public void setFootrprintStopped() {
		isFootprintStopped = true;
	}

	public void setShowPathOnMap() {
		ispathShown = true;
	}

}
