/*
 * Base for the smaller submenus. It swaps in its own highlight image and width, draws only a
 * border and the items with no overlay or logo, and places itself at a fixed x of 70.
 */
package com.fentarel.ui.menu;

import com.fentarel.ui.FentarelCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Submenu extends MenuPopUp {

    Submenu(FentarelCanvas parent) {
        super(parent);
    }

    public void initialise() {
        super.initialise();
        try {
            // Loaded after super.initialise, so it replaces the main-menu image; itemHeight is not
            // recomputed and keeps the main-menu row spacing.
            activeMenuItem = Image.createImage("/res/active_submenu.png");
            itemWidth = activeMenuItem.getWidth();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void paint(Graphics g) {
        paintFormBorder(g);
        super.paintElement(g);
    }

    /**
     * A single outline, unlike the doubled outline of the main popup.
     */
    protected void paintFormBorder(Graphics g) {
        int x = getXPosition();
        int y = getYPosition();
        g.setColor(0xffffff);

        g.fillRoundRect(x, y, getScreenWidth(), getScreenHeight(), 10, 10);

        g.setColor(0x999999);
        g.drawRoundRect(x, y, getScreenWidth(), getScreenHeight(), 10, 10);
    }

    public int getXPosition() {
        return 70;
    }

    public int getYPosition() {
        return 200;
    }


    /**
     * getWidth subtracts 2, so the items get exactly itemWidth.
     */
    public int getScreenWidth() {
        return itemWidth + 2;
    }


}
