/*
 * Builds a submenu for resuming a footprint locally or live, in the same way as
 * NewFootprintSubmenu, and disables the live entry when the menu was built offline. initialise
 * must run before painting, since the recorded item count sets the height and the inherited
 * element list is created there.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class ResumeFootprintsSubmenu extends Submenu {

    private int itemsCount = 0;
    /**
     * This field is package-private, so other classes in the package can change it, but a change
     * only takes effect the next time initialise runs.
     */
    boolean onlineMode = false;

    public ResumeFootprintsSubmenu(FentarelCanvas parent,boolean onlineMode) {
        super(parent);
        this.onlineMode = onlineMode;
    }

    public void initialise() {
        super.initialise();
        Vector items = new Vector();
        items.addElement(new MenuItem(this, Event.FOOTPRINTS_RESUME_BUTTON_LOCAL, activeMenuItem, "..Local"));
        MenuItem live =
                new MenuItem(this, Event.FOOTPRINTS_RESUME_BUTTON_LIVE, activeMenuItem, "..Live");
        items.addElement(live);
        if (!onlineMode) {
            live.disable();
        }
        for (int i = 0; i < items.size(); i++) {
            MenuItem ma = (MenuItem) items.elementAt(i);
            ma.initialise();
            ma.setPosition(0, itemHeight * i);
            addFormElement(ma);
        }
        // The local entry is always the one selected at the start, whatever the online state.
        setActiveItem((MenuItem)items.elementAt(0));
        itemsCount = items.size();
    }

    public void dispose() {
        super.dispose();
    }

    public int getYPosition() {
        return 155;
    }

    /**
     * Two entries give 2 * itemHeight + 5.
     */
    public int getScreenHeight() {
        return itemsCount * itemHeight + 2 + 3;
    }

}
