package com.fentarel.ui.menu;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.UIConstants;
import com.fentarel.ui.formelements.FormElement;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single menu row drawn from a shared highlight image. Its size is the image size, or 0 by 0
 * when the image is null.
 */
public class MenuItem extends FormElement {
    /** The text drawn on the menu item. */
    private String label;
    /** The text drawn on the right hand side of the menu item. */
    private String key_label = "";
    /**
     * The image drawn when the menu item is activated (Normally a stretched
     * rounded rectangle).
     */
    private Image activeMenuItem = null;
    /** Indicates a menu item which is released (Inactive). */
    private final int RELEASED = 0;
    /** Indicates a menu item is selected (Active). */
    private final int SELECTED = 1;
    /** The base menu state - from RELEASED or SELECTED. */
    private int itemState = RELEASED;
    /** Whether the menu item is currently enabled or not. */
    boolean enabled = true;
    private int itemWidth;
    private int itemHeight;

    private boolean isExtended = false;

    public MenuItem(ScreenElement parent, int elementid, Image activeMenuItem,
            String label) {
        super(parent, elementid);

        this.label = label;
        this.activeMenuItem = activeMenuItem;
        if (activeMenuItem != null) {
            itemWidth = activeMenuItem.getWidth();
            itemHeight = activeMenuItem.getHeight();
        }
    }

    /**
     * key_label defaults to the empty string, so the four-argument form draws nothing on the
     * right.
     */
    public MenuItem(ScreenElement parent, int elementid, Image activeMenuItem,
            String label, String key_label) {
        this(parent, elementid, activeMenuItem, label);
        this.key_label = key_label;
    }

    public void setText(String text) {
        label = text;
    }

    public String getLabel() {
        return label;
    }

    public void initialise() {
        super.initialise();
    }

    public void dispose() {
        // Clears the label, so toString then gives "MenuItem: null".
        initialised = false;

        label = null;
        super.dispose();
    }

    /**
     * Sets drawing to selected/non selected states.
     * 
     * @param mode
     *            Either Key selected, Pointer selected or not selected.
     */
    public void setDrawMode(int mode) {
        super.setDrawMode(mode);
        // Only mode 1 selects; any other value releases.
        if (mode == HIGHLIGHTED) {
            itemState = SELECTED;
        }
        else {
            itemState = RELEASED;
        }
    }

    public int getWidth() {
        return itemWidth;
    }

    public int getHeight() {
        return itemHeight;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * Paints the menu item.
     */
    protected void paintElement(Graphics g) {
        // Text starts black. The branches below switch it to grey when disabled, or to orange when
        // selected with an image.
        if (UIConstants.arialFont != null) UIConstants.arialFont.setColor(255, 0, 0, 0);

        if (!enabled) {
            if (UIConstants.arialFont != null) UIConstants.arialFont.setColor(255, 204, 204, 204);
            // A disabled item still shows the highlight when selected, so focus stays visible.
            if (itemState == SELECTED) { // Draw the highlight if selected.
                g.drawImage(activeMenuItem, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The triangle spans x from width-20 to width-15 and y from 7 to 17. It is light grey
            // when disabled and black otherwise.
            if (isExtended) {
                g.setColor(0x00EEEEEE);
                g.fillTriangle(getWidth() - 20, 7, getWidth() - 15, 12,
                        getWidth() - 20, 17);
            }
        } else {
            switch (itemState) {
            case (SELECTED):
                g.setColor(0x00ff8200);
                if (activeMenuItem != null) {
                    if (UIConstants.arialFont != null) UIConstants.arialFont.setColor(255, 250, 130, 0);
                    g.drawImage(activeMenuItem, 0, 0, Graphics.TOP
                            | Graphics.LEFT);
                }
                break;
            default:
                break;
            }

            if (isExtended) {
                g.setColor(0x00000000);
                g.fillTriangle(getWidth() - 20, 7, getWidth() - 15, 12,
                        getWidth() - 20, 17);
            }
        }

        g.setColor(0x00000000);

        if (UIConstants.arialFont != null) {
            // A 24-pixel row puts the label at y 6 and the key label one pixel higher, at 5.
            UIConstants.arialFont.drawString(g, label, 10,
                    ((getHeight() - 10) / 2) - 1);

            UIConstants.arialFont.drawString(g, key_label, getWidth() - 20,
                    ((getHeight() - 10) / 2) - 2);
        } else {
            // Without the font, only the main label is drawn, in the black set just above.
            g.drawString(label, 10, ((getHeight() - 10) / 2) - 1,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Takes care of select/release states when either the 'select'/'action' key
     * is pressed/released.
     * 
     * @param keyCode
     *            The code of the key pressed (Only -5 and -6 processed).
     * @return True if the key was either -5 or -6 (action keys) which
     *         allows containers to know which key has been pressed in order to
     *         do their own actions.
     */
    public boolean keyPressed(int keyCode) {
        // Returns true for -5 and -6 whether or not the item is enabled; disabled items just skip
        // the repaint.
        if (keyCode == Event.FIRE || keyCode == Event.LEFTSOFTKEY) {
            if (enabled)
                repaint();
            return true;
        }
        return false;
    }

    /**
     * Takes care of select/release states when either the
     * 'action'/'fire'/'select' key is released.
     * 
     * @param keyCode
     *            The code of the key released (Only -5 and -6 processed).
     * @return True if the key was either -5 or -6 (action keys) which
     *         allows containers to know which key has been released in order to
     *         do their own actions.
     */
    public boolean keyReleased(int keyCode) {
        if (keyCode == Event.FIRE || keyCode == Event.LEFTSOFTKEY) {
            // A disabled item consumes the release without selecting or firing event 1.
            if (enabled) {
                itemState = SELECTED;
                repaint();
                triggerEvent(Event.BUTTON_RELEASED, this);
            }
            return true;
        }
        return false;
    }

    public String toString() {
        return "MenuItem: " + label;
    }

    public void setExtended() {
        isExtended = true;
    }
}
