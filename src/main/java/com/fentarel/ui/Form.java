package com.fentarel.ui;

import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.IFormElement;
import com.fentarel.ui.formelements.Scrollbar;
import com.fentarel.ui.formelements.ScrollbarContainer;
import com.fentarel.ui.ribbon.RibbonHelpForm;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A fixed 180 by 130 box centred on the canvas. It keeps two lists of form elements. The drawable
 * list sets paint order and the navigable list sets keyboard focus order. initialise() must run
 * before any element is added.
 */
public class Form extends ScreenElement implements ScrollbarContainer
{
    protected final int formBorderWidth = 3;
    protected int formPaddingWidth = 15;
    protected int formPaddingHeight = 5;

    /**
     * Index into navigableFormElementList of the focused element; -1 means nothing is focused.
     */
    private int activeformElement = -1;
    private Vector navigableFormElementList;
    private Vector drawableFormElementList;
    protected boolean showingHelp = false;
    protected RibbonHelpForm helpForm = null;

    /* Logic for vertical scrolling of  forms **/
    private int scrollableHeight = 10;
    /**
     * Amount the content is shifted up; keyPressed and scrollToTop keep it zero or negative.
     */
    private int verticalTranslate = 0;
    private Scrollbar scrollbar;
    /**
     * When false, key 1 on the first element is not consumed, so focus can leave the form upwards.
     */
    private boolean hasHeader = true; /* must the first button be pushed to get focus? **/
    IFormElement left = null;
    IFormElement right = null;

    public Form(ScreenElement parent)
    {
        super(parent);
    }

    public Form(FentarelCanvas parent)
    {
        super(parent);
    }

    public void initialise()
    {
        navigableFormElementList = new Vector();
        drawableFormElementList = new Vector();
        scrollbar = new Scrollbar(this);
        initialised = true;
    }

    /**
     * The flag check makes a second call return early. Only drawable elements are disposed; a
     * navigable element is always in the drawable list too.
     */
    public void dispose()
    {
        if (initialised == false)
            return;

        /* Must dipose of the formElements */
        initialised = false;
        navigableFormElementList.removeAllElements();
        navigableFormElementList = null;
        int size = drawableFormElementList.size();
        for (int i = 0; i < size; i++)
        {
            IFormElement fe = (IFormElement) drawableFormElementList.elementAt(i);
            fe.dispose();
        }
        drawableFormElementList.removeAllElements();
        drawableFormElementList = null;
        activeformElement = -1;
        verticalTranslate = 0;
        if (helpForm != null)
            helpForm.dispose();

        scrollbar.dispose();
        scrollbar = null;
    }

    /**
     * Adds a form element to this list of form elements
     * 
     * @param element the element to add
     * @param navigable true is element should be keyboard selectable, else false
     * @param drawlast if this list of elements should be drawn last, or first.
     */
    protected void addFormElement(IFormElement element, boolean navigable, boolean drawlast)
    {
        // Invisible Buttons are still recorded as the left or right softkey below, but go in
        // neither list, so they are never painted or focused.
        if (element == null)
            return;
        boolean visibility = true;
        if (element instanceof Button)
        {
            Button softkey = (Button) element;
            int type = softkey.getType();
            visibility = softkey.isVisible();
            /* type 1 is the left softkey, type 2 the right one **/
            if (type == 1)
                left = element;
            if (type == 2)
                right = element;
        }
        if (visibility)
        {
            // Inserting at index 0 paints the element first, underneath everything added later.
            if (drawlast == false)
                drawableFormElementList.insertElementAt(element, 0);
            else
                drawableFormElementList.addElement(element);
            // Focus order follows the order of calls, not the drawable order.
            if (navigable == true)
            {
                navigableFormElementList.addElement(element);
            }
        }
    }

    protected void addFormElement(IFormElement element, boolean navigable) {
        addFormElement(element, navigable, false);
    }

    protected void removeAllFormElements()
    {
        // Clear the highlight while the index is still valid, since the list is emptied next.
        // Elements are dropped, not disposed.
        if (activeformElement > -1)
        {
            IFormElement e = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            e.setDrawMode(NORMAL);
        }
        navigableFormElementList.removeAllElements();
        drawableFormElementList.removeAllElements();
        activeformElement = -1;
    }

    protected void removeFormElement(IFormElement element)
    {
        if (element == null)
            return;
        int itemtoremove = navigableFormElementList.indexOf(element);
        if (itemtoremove > -1)
        {
            /* element found in the list **/
            navigableFormElementList.removeElement(element);
            element.setDrawMode(NORMAL);
            // If the element was above the focused one, this keeps focus on the same element. If
            // it was the focused one, focus moves to the previous element, or to none when it was
            // first.
            if (activeformElement >= itemtoremove)
                activeformElement--;
            if (activeformElement > -1)
            {
                /* Still an active element in the list, mark it selected **/
                IFormElement e = (IFormElement) navigableFormElementList.elementAt(activeformElement);
                e.setDrawMode(HIGHLIGHTED);
            }
        }
        itemtoremove = drawableFormElementList.indexOf(element);
        if (itemtoremove > -1)
        {
            drawableFormElementList.removeElementAt(itemtoremove);
        }
    }

    /**
     * The border is painted before the contents so the contents sit on top of it.
     */
    public synchronized void paint(Graphics g)
    {
        paintFormBorder(g);
        paintElement(g);
    }

    protected void paintElement(Graphics g)
    {
        if (initialised)
        {
            //draw scroller is scrolling is enabled
            if (!showingHelp && mustScroll() && scrollbar != null)
            {
                // Percentage scrolled. Example: scrollableHeight 200 and visible height 114 give
                // 86; verticalTranslate -43 gives 50.
                scrollbar.setVerticalProgress((int) (-100f * verticalTranslate / (scrollableHeight - getFormHeight())));
                scrollbar.paint(g);
            }

            // Content coordinates are relative to the padded interior. The clip hides elements
            // scrolled outside the visible area. Both translations are undone in reverse order so
            // the caller's Graphics is left as found.
            g.translate(getXPosition(), getYPosition());
            mergeClip(g, 0, 0, getWidth(), getFormHeight());
            if (showingHelp)
            {
                /* Display the help information **/
                if (helpForm != null)
                    helpForm.paint(g);
            }
            else
            {
                g.translate(0, verticalTranslate);
                int size = drawableFormElementList.size();
                for (int i = 0; i < size; i++)
                {
                    IFormElement fe = (IFormElement) drawableFormElementList.elementAt(i);
                    fe.paint(g);
                }
                g.translate(0, -verticalTranslate);
            }
            resetClip(g);
            g.translate(-getXPosition(), -getYPosition());
        }
    }

    protected void paintFormBorder(Graphics g)
    {
        // Centres the 180-wide box horizontally; for example, a 240-wide canvas gives 30.
        int x = (getBaseCanvas().getWidth() - getScreenWidth()) / 2;
        // The box starts border and padding above the content; a full-screen form, whose content
        // starts at the top of the screen, keeps its box on the screen.
        int y = Math.max(0, getYPosition() - formBorderWidth - formPaddingHeight);
        g.setColor(0x00ffffff);
        g.fillRect(x, y, getScreenWidth(), getScreenHeight());
        g.setColor(0x00eeeeee);
        g.fillRect(x, y, getScreenWidth(), formBorderWidth);
        g.fillRect(x, y + getScreenHeight() - formBorderWidth, getScreenWidth(), formBorderWidth);
        g.fillRect(x, y, formBorderWidth, getScreenHeight());
        g.fillRect(x + getScreenWidth() - formBorderWidth, y, formBorderWidth, getScreenHeight());
    }

    /**
     * Returns the width of this form. 
     */ 
    public int getScreenWidth()
    {
        return 180;
    }

    /**
     * Returns the height of this form.
     */
    public int getScreenHeight()
    {
        return 130;
    }
    
    /**
     * @return The width of the form this scrollable container can paint.
     */
    public int getWidth() {
    	// 180 - 2 * (3 + 15) = 144 pixels for content.
    	return getScreenWidth() - 2 * (formBorderWidth + formPaddingWidth);
   }

    /**
     * @return The height of the form this scrollable container can paint.
     */
    public int getHeight() {
        // While scrolling, the scrollbar sees the full content height rather than the visible
        // height.
        if (!showingHelp && mustScroll())
            return scrollableHeight;
        return getFormHeight();
    }
    
    /**
     * Return the height of the containing container when used in forms.
     */
    protected int getFormHeight() {
    	// 130 - 2 * (3 + 5) = 114 pixels visible.
    	return getScreenHeight() - 2 * (formBorderWidth + formPaddingHeight);
    }
    
    /**
     * Check if scrolling is needed.
     * @return true if the formHeight of the form is smaller then the totalHeight of all elements on the form.
     */
    public boolean mustScroll() {
    	// With the initial scrollableHeight of 10 there is no scrolling until setScrollableHeight
    	// is called.
    	return scrollableHeight > getFormHeight();
    }

    /**
     * Return the height of the form or the scrolldialog.
     */
    public int getContainerHeight()
    {
        // 130 - 6 = 124, the box height inside the border.
        return getScreenHeight() - (formBorderWidth * 2);
    }

    /**
     * Return the width  of the form or the scroll dialog.
     */
    public int getContainerWidth()
    {
        return getScreenWidth() - (formBorderWidth * 2);
    }

    /**
     * Return the x position of this form or scrolldialog.
     */
    public int getContainerX()
    {
        return getXPosition() - formPaddingWidth;
    }

    /**
     * Return the y position of this form or scrolldialog.
     */
    public int getContainerY()
    {
        return getYPosition() - formPaddingHeight;
    }

    /**
     * Set the total scrollable height of this form.
     *  
     * @param height The total height of all form elements together.
     */
    public void setScrollableHeight(int height)
    {
        scrollableHeight = height;
    }

    /* Event handling code **/
    public boolean keyPressed(int keyCode)
    {
        // While help is shown, every key goes to the help form, and the form's own focus is
        // untouched.
        if (showingHelp)
        {
            if (helpForm != null)
                return helpForm.keyPressed(keyCode);
            return false;
        }
        boolean keyStrokeConsumed = false;

        /* Notify the current menu item **/
        IFormElement oldfe = null;
        if (isAnElementSelected())
        {
            oldfe = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            if (oldfe.keyPressed(keyCode))
            {
                return true; /* element consumed event **/
            }
        }
        else
        {
            // With nothing focused, key 1 is left for the caller to handle.
            if (keyCode == Canvas.UP)
                return false;
        }
        boolean moved = false;
        /* 6 moves to the next element, as does 5 while an element is selected **/
        if (keyCode == Canvas.DOWN || ((keyCode == Canvas.RIGHT) && isAnElementSelected()))
        {
            activeformElement++;
            // At the last element focus stays put, and the key is still consumed. On an empty list
            // the index returns to -1.
            if (activeformElement > navigableFormElementList.size() - 1)
            {
                activeformElement = navigableFormElementList.size() - 1;
            }
            else
            {
                moved = true;
                repaint();
            }
            keyStrokeConsumed = true;
        }
        else if (keyCode == Canvas.UP)
        {
            /* the first resets the highlighted menu item if enabled **/
            if (!hasHeader && activeformElement == 0)
            {
                moved = false;
                keyStrokeConsumed = false;
            }
            else
            {
                // From the first element this drops to -1, which clears the focus.
                activeformElement--;
                if (activeformElement < 0)
                {
                    activeformElement = -1;
                    repaint();
                }
                moved = true;
                keyStrokeConsumed = true;
            }
        }
        else if (keyCode == Canvas.LEFT)
        {
            if (!isAnElementSelected())
                return false;
            // At the first element key 2 is consumed without moving.
            if (activeformElement > 0)
            {
                activeformElement--;
                if (activeformElement < 0)
                {
                    activeformElement = -1;
                    repaint();
                }
                moved = true;
            }
            keyStrokeConsumed = true;
        }

        if (moved)
        {
            if (oldfe != null)
            {
                oldfe.setDrawMode(NORMAL);
                oldfe = null;
            }
            if (activeformElement > -1 && activeformElement < navigableFormElementList.size())
                oldfe = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            if (oldfe != null)
            {
                oldfe.setDrawMode(HIGHLIGHTED);
                /* Scroll if needed **/
                verticalTranslate = getFormHeight() - oldfe.getYPosition() - oldfe.getHeight();
                if (verticalTranslate > 0)
                {
                    verticalTranslate = 0;
                }
                return true;
            }
        }
        return keyStrokeConsumed;
    }

    public boolean keyReleased(int keyCode)
    {
        if (showingHelp)
        {
            if (helpForm != null)
                return helpForm.keyReleased(keyCode);
            return false;
        }
        /* Notify the current menu item **/
        IFormElement oldfe = null;
        if (!showingHelp)
        {
            /* softkeys -6 and -7 are passed on to their buttons as a fire (-5) release **/
            if (left != null && (keyCode == Event.LEFTSOFTKEY))
            {
                left.keyReleased(Event.FIRE);
            }
            if (right != null && (keyCode == Event.RIGHTSOFTKEY))
            {
                right.keyReleased(Event.FIRE);
            }
        }
        if (activeformElement > -1)
        {
            oldfe = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            if (oldfe.keyReleased(keyCode))
            {
                return true; /* element consumed event **/
            }
        }
        return false;
    }

    public boolean keyRepeated(int keyCode)
    {
        if (showingHelp)
        {
            if (helpForm != null)
                return helpForm.keyRepeated(keyCode);
            return false;
        }
        /* Notify the current menu item **/
        IFormElement oldfe = null;
        if (activeformElement > -1)
        {
            oldfe = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            if (oldfe.keyRepeated(keyCode))
            {
                return true; /* element consumed event **/
            }
        }
        return false;
    }

    /**
     * Set the initial active item. If <code>element</code> is <code>null</code>,
     * no item will be activated.
     * 
     * @param element the formelement to be set active
     */
    public void setActiveItem(IFormElement element)
    {
        // Remove the highlight from the old element before the index changes.
        if (activeformElement > -1 && navigableFormElementList.size() > 0)
        {
            IFormElement formElement = (IFormElement) navigableFormElementList.elementAt(activeformElement);
            formElement.setDrawMode(NORMAL);
        }

        if (element != null)
        {
            int index = navigableFormElementList.indexOf(element);
            // An element not in the navigable list leaves nothing focused.
            if (index < 0)
                activeformElement = -1;
            else
                activeformElement = index;
        }
        else
        {
            activeformElement = -1;
        }

        if (activeformElement > -1 && navigableFormElementList.size() > 0)
        {
            element.setDrawMode(HIGHLIGHTED);
        }
    }

    /**
     * Get is an element is selected.
     */
    public boolean isAnElementSelected()
    {
        return (activeformElement != -1);
    }

    /**
     * Sets the index as given; draw modes are not updated and the value is not checked against the
     * list.
     */
    public void setActiveformElement(int index)
    {
        activeformElement = index;
    }

    /**
     * While set, paint and keys go to helpForm and the scrollbar is not drawn.
     */
    public void showHelp()
    {
        showingHelp = true;
    }

    public void hideHelp()
    {
        showingHelp = false;
    }

    public int getXPosition()
    {
        // Left edge of the content area; for example, (240 - 144) / 2 = 48.
        return (getBaseCanvas().getWidth() - getWidth()) / 2;
    }

    public int getYPosition()
    {
        // Top of the content area; for example, (320 - 114) / 2 = 103.
        return (getBaseCanvas().getHeight() - getFormHeight()) / 2;
    }

    public String toString()
    {
        return ("Form");
    }

    /**
     * Scroll to the top.
     */
    protected void scrollToTop()
    {
        verticalTranslate = 0;
    }

    /**
     * Set that this form has a header. If disabled, moving up from the first
     * element is not consumed by the form.
     */
    protected void setHeaderMode(boolean enable)
    {
        hasHeader = enable;
    }
}
