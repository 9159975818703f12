package com.fentarel.ui.formelements;

import javax.microedition.lcdui.Graphics;

/**
 * Defines the interface for an item inside a list box.
 *
 */
public interface ListBoxItem {

    /**
     * Paints the item onto the graphics object at the specified location.
     * @param g The graphics object.
     * @param x The x-position.
     * @param y The y-position.
     * @param width The width.
     */
    public void paint(Graphics g, int x, int y, int width);

    /**
     * Gets the height of the item.
     * @return The height.
     */
    public int getHeight();

    /**
     * Gets the value of the item.
     * @return The value.
     */
    public Object getItem();

    /**
     * Sets a drawing style for the item.
     * @param mode <tt>0</tt> for normal or <tt>1</tt> for focused.
     */
    public void setDrawMode(int mode);

    /**
     * Sets the list box that encloses the item.
     * @param parent The list box.
     */
    public void setParent(ListBox parent);

    /**
     * Disposes of resources used by the item.
     */
    public void dispose();

    /**
     * Marks the item.
     * @param mark Set <tt>true</tt> to mark the item, or <tt>false</tt> to
     * unmark the item.
     */
    public void mark(boolean mark);

    /**
     * Indicates whether or not the item is marked.
     * @return <tt>true</tt> if the item is marked, otherwise <tt>false</tt>.
     */
    public boolean isMarked();
}
