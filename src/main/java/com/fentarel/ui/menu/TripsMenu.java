/*
 * Builds the trips popup with Open, Help and Exit entries, each tied to its Event constant.
 * MenuPopUp supplies the overlay, the border, the logo and the key handling; this class adds the
 * items in initialise and sizes the popup from their count.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class TripsMenu extends MenuPopUp {

    private int itemsCount;

    public TripsMenu(FentarelCanvas parent) {
        super(parent);
    }

    public void initialise() {
        super.initialise();
        System.out.println("Menu: initialized");
        Vector items = new Vector();
        items.addElement(new MenuItem(this, Event.TRIPS_LISTBOX, activeMenuItem, "Open"));
        items.addElement(new MenuItem(this, Event.FORM_HELP_BUTTON, activeMenuItem, "Help"));
        items.addElement(new MenuItem(this, Event.EXIT_BUTTON, activeMenuItem, "Exit"));
        for (int i = 0; i < items.size(); i++) {
            MenuItem ma = (MenuItem) items.elementAt(i);
            ma.initialise();
            ma.setPosition(0, itemHeight * i);
            addFormElement(ma);

        }
        // Open starts highlighted, so a press of DOWN or RIGHT moves the highlight to Help.
        setActiveItem((MenuItem)items.elementAt(0));
        itemsCount = items.size();
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Three entries give 3 * itemHeight + 5; before initialise the height is 5.
     */
    public int getScreenHeight() {
        return itemsCount * itemHeight + 2 + 3;
    }

    public int getScreenWidth() {
        return itemWidth;
    }

}
