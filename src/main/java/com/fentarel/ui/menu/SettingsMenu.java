/*
 * Builds the main settings popup with Help and Exit entries stacked one itemHeight apart. Painting
 * and navigation come from MenuPopUp, and the height depends on the item count recorded after the
 * items are added.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class SettingsMenu extends MenuPopUp {

    private int itemsCount;

    public SettingsMenu(FentarelCanvas parent) {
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
        // This highlights Help, so UP from it returns false and the key is left to the caller.
        setActiveItem((MenuItem)items.elementAt(0));
        itemsCount = items.size();
    }

    public void dispose() {
        super.dispose();
    }

    public int getScreenHeight() {
        // Two entries give 2h + 5.
        return itemsCount * itemHeight + 2 + 3;
    }

    public int getScreenWidth() {
        return itemWidth;
    }
}
