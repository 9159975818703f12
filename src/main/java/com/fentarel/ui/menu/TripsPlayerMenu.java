package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

/**
 * Builds the trip-player popup whose first entry toggles whether points of interest appear on the
 * map, followed by Help and Exit. The label is chosen from the flag passed at construction, so the
 * menu has to be rebuilt with the new flag to show the other wording after a toggle.
 */
public class TripsPlayerMenu extends MenuPopUp {

    private int itemsCount;
    private boolean showPOIs = false;

    public TripsPlayerMenu(FentarelCanvas parent, boolean showPOIs) {
        super(parent);
        this.showPOIs = showPOIs;
    }

    public void initialise() {
        super.initialise();
        System.out.println("Menu: initialized");
        String label;
        // When the points are already shown the entry offers to hide them, and otherwise to show
        // them.
        if (showPOIs) {
            label = "Hide on Map";
        } else {
            label = "Show on Map";
        }
        Vector items = new Vector();
        items.addElement(new MenuItem(this, Event.TRIPS_SHOWPOI_CHECKBOX, activeMenuItem, label));
        items.addElement(new MenuItem(this, Event.FORM_HELP_BUTTON, activeMenuItem, "Help"));
        items.addElement(new MenuItem(this, Event.EXIT_BUTTON, activeMenuItem, "Exit"));
        for (int i = 0; i < items.size(); i++) {
            MenuItem ma = (MenuItem) items.elementAt(i);
            ma.initialise();
            ma.setPosition(0, itemHeight * i);
            addFormElement(ma);
        }
        // The toggle entry starts highlighted.
        setActiveItem((MenuItem)items.elementAt(0));
        itemsCount = items.size();
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Three entries give 3 * itemHeight + 5.
     */
    public int getScreenHeight() {
        return itemsCount * itemHeight + 2 + 3;
    }

    public int getScreenWidth() {
        return itemWidth;
    }

}
