package com.fentarel.ui.menu;

import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

public class NotificationsMenu extends MenuPopUp {

    private int itemsCount;

    public NotificationsMenu(FentarelCanvas parent) {
        super(parent);
    }

    /**
     * super.initialise must run first because it loads activeMenuItem and sets itemHeight, which
     * the rows below use.
     */
    public void initialise() {
        super.initialise();
        System.out.println("Menu: initialized");
        Vector items = new Vector();
        items.addElement(new MenuItem(this, 1040, activeMenuItem, "View"));
        items.addElement(new MenuItem(this, 100, activeMenuItem, "Help"));
        items.addElement(new MenuItem(this, 1, activeMenuItem, "Exit"));
        for (int i = 0; i < items.size(); i++) {
            MenuItem ma = (MenuItem) items.elementAt(i);
            ma.initialise();
            ma.setPosition(0, itemHeight * i);
            addFormElement(ma);

        }

        setActiveItem((MenuItem)items.elementAt(0));
        itemsCount = items.size();
    }

    public void dispose() {
        super.dispose();
    }

    public int getScreenHeight() {
        // Five pixels of frame over the rows, so three 25-pixel rows give 80.
        return itemsCount * itemHeight + 2 + 3;
    }

    public int getScreenWidth() {
        return itemWidth;
    }
}
