/*
 * Supplies the area and position a Scrollbar fits itself into.
 */
package com.fentarel.ui.formelements;

public interface ScrollbarContainer
{
    public int getContainerHeight();
    public int getContainerWidth();
    public int getContainerY();
    public int getContainerX();
}
