/*
 * Builds a two-entry submenu for starting a new local or live footprint and greys out the live
 * entry when the menu was built offline. initialise relies on Submenu and MenuPopUp initialisation
 * to load the item images and create the element list before any item is added, and the item count
 * it records at the end drives getScreenHeight.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class NewFootprintSubmenu extends Submenu {

    private int itemsCount = 0;
    private boolean onlineMode;

    public NewFootprintSubmenu(FentarelCanvas parent, boolean onlineMode) {
        super(parent);
        this.yPosition = 20;
        this.onlineMode = onlineMode;
    }

    public void initialise() {
        super.initialise();
        Vector items = new Vector();
        items.addElement(new MenuItem(this, Event.FOOTPRINTS_NEW_LOCAL_SUBMENU_BUTTON, activeMenuItem, "Start New Local"));
        MenuItem newLiveFootprint =
                new MenuItem(this, Event.FOOTPRINTS_NEW_LIVE_SUBMENU_BUTTON, activeMenuItem, "Start New Live");
        items.addElement(newLiveFootprint);
        // The online flag is private and set only in the constructor, so a change in connectivity
        // shows only in a newly built menu.
        if (!onlineMode) { //If offline, disable this item
            newLiveFootprint.disable();
        }
        for (int i = 0; i < items.size(); i++) {
            MenuItem ma = (MenuItem) items.elementAt(i);
            ma.initialise();
            ma.setPosition(0, itemHeight * i);
            addFormElement(ma);

        }
        // The local entry comes first in every case, so focus starts on an entry that is never
        // disabled.
        setActiveItem((MenuItem) items.elementAt(0));
        itemsCount = items.size();
    }

    public int getYPosition() {
        return 135;
    }

    public void dispose() {
        super.dispose();
    }


    /**
     * With two entries of height h this gives 2h + 5; before initialise itemsCount is 0, so the
     * height is only 5.
     */
    public int getScreenHeight() {
        return itemsCount * itemHeight + 2 + 3;
    }

}
