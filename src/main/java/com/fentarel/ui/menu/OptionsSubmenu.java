/*
 * Builds a submenu for switching map mode and zooming in or out, with the zoom entries given a
 * second bracketed label. It sits at a fixed y of 195 beside Submenu's x of 70, and its height
 * follows the item count stored at the end of initialise.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class OptionsSubmenu extends Submenu {

    private int itemsCount = 0;

    public OptionsSubmenu(FentarelCanvas parent) {
        super(parent);
    }

    public void initialise() {
        super.initialise();
        Vector items = new Vector();
        items.addElement(new MenuItem(this, Event.FOOTPRINTS_SWITCH_MAP_MODE, activeMenuItem, "Full Screen Mode"));
        items.addElement(new MenuItem(this, Event.OPTIONS_ZOOM_IN, activeMenuItem, "Zoom In", "[#]"));
        items.addElement(new MenuItem(this, Event.OPTIONS_ZOOM_OUT, activeMenuItem, "Zoom Out", "[*]"));
        for (int i = 0; i < items.size(); i++) {
            MenuItem ma = (MenuItem) items.elementAt(i);
            ma.initialise();
            ma.setPosition(0, itemHeight * i);
            addFormElement(ma);
        }
        // Because the first entry starts highlighted, DOWN moves straight to Zoom In instead of
        // first entering the list from no selection.
        setActiveItem((MenuItem) items.elementAt(0));
        itemsCount = items.size();
    }

    public void dispose() {
        super.dispose();
    }

    public int getYPosition() {
        return 195;
    }

    /**
     * Three entries give 3 * itemHeight + 5.
     */
    public int getScreenHeight() {
        return itemsCount * itemHeight + 2 + 3;
    }
}
