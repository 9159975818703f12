package com.fentarel.ui.menu;

import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.UIConstants;
import com.fentarel.ui.formelements.IFormElement;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pop-up menu holding form elements, at most one active. The active one is drawn in mode 1 and
 * the others in mode 0, and it gets key events before the menu does.
 */
public class MenuPopUp extends ScreenElement{
    protected final int formBorderWidth = 1;
    /** The form elements that the Screen contains */
    private Vector navigableFormElementList;
    /** Index of the currently active element, -1 if none */
    private int activeformElement = -1;
    IFormElement left = null;
    IFormElement right = null;

    private Image semiTransparentImage = null;
    protected Image activeMenuItem; //active_menu_item
    protected int itemHeight = 25;
    protected int itemWidth = 240;


    public MenuPopUp(ScreenElement parent) {
        super(parent);
    }

    public MenuPopUp(FentarelCanvas parent) {
        super(parent);
    }


    /**
     * Initialises this form
     */
    public void initialise() {
        // a new vector for navigable form elements
        navigableFormElementList = new Vector();
        // If an image fails to load, the defaults of 25 and 240 stay. The overlay is then skipped
        // in paintOverlay.
        try {
            semiTransparentImage = Image.createImage("/res/semiTransparent.png");
            activeMenuItem = Image.createImage("/res/active_menu_item1.png");
            // Rows are spaced 4 pixels less than the highlight image is tall, so a 29-pixel image
            // gives 25-pixel rows.
            itemHeight = activeMenuItem.getHeight() - 4;
            itemWidth = activeMenuItem.getWidth();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Set even when the images failed to load, so painting and key handling still run.
        initialised = true;
    }

    /**
     * Clears all the form elements and frees memory.  Extending classes should override this to implement their own
     * disposing handlers.
     */
    public void dispose() {

        // After dispose the list is null, so initialise must run again before elements are added.
        if (!initialised)
            return;

        initialised = false;

        navigableFormElementList.removeAllElements();
        navigableFormElementList = null;
        activeformElement = -1;

    }

    /**
     * Adds a form element to this Form on the next available position top
     *
     * @param element the element to add
     */
    protected void addFormElement(IFormElement element) {
        if (element == null)
            return;
        navigableFormElementList.addElement(element);
    }

    protected void removeAllFormElements() {
        // Return the active element to mode 0 before it leaves the list.
        if (activeformElement > -1) {
            IFormElement e = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            e.setDrawMode(NORMAL);
        }
        navigableFormElementList.removeAllElements();
        activeformElement = -1;
    }

    protected void removeFormElement(IFormElement element) {
        if (element == null)
            return;

        int itemtoremove = navigableFormElementList.indexOf(element);
        if (itemtoremove > -1) {
            navigableFormElementList.removeElement(element);
            element.setDrawMode(NORMAL);
            // Later elements shift down one place, so the active index follows them. If the active
            // element itself goes, the one before it becomes active. Example: active 2, remove 1,
            // and active becomes 1, the same element.
            if (activeformElement >= itemtoremove)
                activeformElement = activeformElement - 1;

            if (activeformElement > -1) {
                IFormElement e = (IFormElement) navigableFormElementList.elementAt(activeformElement);
                e.setDrawMode(HIGHLIGHTED);
            }
        }
    }

    /**
     * Overlay first, then frame and items, with the logo drawn on top of everything.
     */
    public synchronized void paint(Graphics g) {
        paintOverlay(g);
        paintFormBorder(g);
        paintElement(g);
        g.drawImage(UIConstants.menuLogo, getXPosition() + getScreenWidth() - 30, getYPosition() + 3, 0);
    }

    private void paintOverlay(Graphics g) {
        if (semiTransparentImage == null) {
            return;
        }
        int w = getBaseCanvas().getWidth();
        int h = getBaseCanvas().getHeight() - 50;
        int iw = semiTransparentImage.getWidth();
        int ih = semiTransparentImage.getHeight();
        // Tiles start 5 pixels above the top, and rows only start above canvas height minus 50.
        int y = -5;
        for (y = -5; y < h; y += ih)
            for (int x = 0; x < w; x += iw)
                g.drawImage(semiTransparentImage, x, y, Graphics.TOP | Graphics.LEFT);
    }


    protected void paintElement(Graphics g) {

        if (initialised) {

            // translate this form to the current position
            g.translate(getXPosition() + 1, getYPosition() + 1);
            // Children draw relative to the inside of the one-pixel border and are clipped to the
            // content area.
            mergeClip(g, 0, 0, getWidth(), getFormHeight());


            // get all form elements
            int s = navigableFormElementList.size();
            // pass the graphics context onto children
            for (int i = 0; i < s; i++) {
                IFormElement fe = (IFormElement) navigableFormElementList.elementAt(i);
                fe.paint(g);
            }

            // always reset the clip
            resetClip(g);

            // translate the graphics context back to where it came from
            g.translate(-(getXPosition() + 1), -(getYPosition() + 1));
        }
    }

    protected void paintFormBorder(Graphics g) {
        int x = getXPosition();
        int y = getYPosition();
        g.setColor(0xffffff);

        g.fillRoundRect(x, y, getScreenWidth(), getScreenHeight(), 10, 10);

        g.setColor(0x999999);
        g.drawRoundRect(x, y, getScreenWidth(), getScreenHeight(), 10, 10);

        // A second outline one pixel up and left doubles the top and left edges.
        g.drawRoundRect(x - 1, y - 1, getScreenWidth(), getScreenHeight(), 10, 10);

    }

    /**
     * Handle key actions on this form.  The active element gets the key first; otherwise the key is used to move
     * the selection between the elements.
     */
    public boolean keyPressed(int keyCode) {

        boolean keyStrokeConsumed = false;
        IFormElement oldfe = null;

        if (isAnElementSelected()) {
            oldfe = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            // let childs handle the keystroke first
            if (oldfe.keyPressed(keyCode))
                return true;
        } else {
            // with no active sub element this key is left to the caller
            if (keyCode == Canvas.UP)
                return false;
            // otherwise we keep processing the keypress
        }


        boolean moved = false;

        // handle keys for navigation in the form,
        if (keyCode == Canvas.DOWN || (keyCode == Canvas.RIGHT && isAnElementSelected())) {
            // Past the last element the index is clamped and the key is still consumed. With an
            // empty list it returns to -1.
            activeformElement++;
            if (activeformElement > navigableFormElementList.size() - 1)
                activeformElement = navigableFormElementList.size() - 1;
            else {
                moved = true;
                repaint();
            }
            keyStrokeConsumed = true;
        } else if (keyCode == Canvas.UP) {
            // Key 1 on the first element is left to the caller. Key 2 in the same place is
            // consumed and the selection stays.
            if (activeformElement == 0) {
                keyStrokeConsumed = false;
                moved = false;
            } else {
                activeformElement--;
                if (activeformElement < 0) {
                    activeformElement = -1;
                    repaint();
                }
                moved = true;
                keyStrokeConsumed = true;
            }
        } else if (keyCode == Canvas.LEFT) {
            // only consume this key press if a sub element is selected,
            // otherwise let it filter up to the screen
            if (!isAnElementSelected()) {
                return false;
            }
            if (activeformElement > 0) {
                activeformElement--;
                if (activeformElement < 0) {
                    activeformElement = -1;
                    repaint();
                }
                moved = true;
            }

            keyStrokeConsumed = true;
        }


        /* ++++++++++++++++++++++++++++++++++++++++++++++++++++
         * form element re-selected as part of tabbing etc.
         * +++++++++++++++++++++++++++++++++++++++++++++++++++
         */

        if (moved) {

            // deactive the old one and select the new one
            if (oldfe != null) {
                oldfe.setDrawMode(NORMAL);
                oldfe = null;
            }

            if (activeformElement > -1 && activeformElement < navigableFormElementList.size()) {
                oldfe = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            }

            if (oldfe != null) {
                oldfe.setDrawMode(HIGHLIGHTED);
                return true;
            }

            return keyStrokeConsumed;

        }

        return keyStrokeConsumed;
    }

    /**
     * Pass key release events from the canvas to the currently active element.
     */
    public boolean keyReleased(int keyCode) {

        IFormElement oldfe = null;

        if (activeformElement > -1) {
            oldfe = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            if (oldfe.keyReleased(keyCode))
                return true;
        }

        return false;
    }

    /**
     * Broadcast key repeated event to currently active element
     */
    public boolean keyRepeated(int keyCode) {

        IFormElement oldfe = null;

        if (activeformElement > -1) {
            oldfe = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            if (oldfe.keyRepeated(keyCode))
                return true;
        }

        return false;
    }


    /**
     * The old highlight is cleared first. A null element, or one not in the list, leaves nothing
     * selected.
     */
    public void setActiveItem(IFormElement element) {
        if (activeformElement > -1 && navigableFormElementList.size() > 0) {
            IFormElement formElement = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            formElement.setDrawMode(NORMAL);
        }
        if (element != null) {
            // assign th new one if we can find it in the form element list
            int index = navigableFormElementList.indexOf(element);
            if (index < 0)
                activeformElement = -1;
            else
                activeformElement = index;
        } else
            activeformElement = -1;

        if (activeformElement > -1 && navigableFormElementList.size() > 0) {
            element.setDrawMode(HIGHLIGHTED);
        }
    }

    public boolean isAnElementSelected() {
        return activeformElement != -1;
    }


    public int getXPosition() {
        return 3;
    }

    public int getYPosition() {
        // The bottom edge sits 26 pixels above the canvas bottom. With a 320-pixel canvas and a
        // height of 130, y is 164.
        return getBaseCanvas().getHeight() - getScreenHeight() - 26;
    }

    public String toString() {
        return "MenuPopUp";
    }

    public int getScreenWidth() {
        return itemWidth;
    }

    public int getScreenHeight() {
        return 130;
    }

    //The width in which the content will be drawn

    public int getWidth() {
        // One pixel less on each side for the border, matching the one-pixel translate in
        // paintElement.
        return getScreenWidth() - 2;
    }

    public int getHeight() {
        return getFormHeight();
    }

    protected int getFormHeight() {
        return getScreenHeight() - 2;
    }
}
