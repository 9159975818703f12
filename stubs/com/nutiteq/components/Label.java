package com.nutiteq.components;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * The balloon of a place: BasicMapComponent paints it above the selected place and hands it taps.
 */
public interface Label {
    String getLabel();

    /** x, y is the top of the place's icon, where the balloon's pointer ends. */
    void paint(Graphics g, int x, int y, int mapWidthInPixels, int mapHeightInPixels);

    boolean pointOnLabel(int x, int y, int mapWidthInPixels, int mapHeightInPixels, int touchX, int touchY);

    void labelClicked(int x, int y, int mapWidthInPixels, int mapHeightInPixels, int touchX, int touchY);

    /** How far the map must pan so the whole balloon shows; (0, 0) leaves the map still. */
    Point getViewUpdate(int x, int y, int mapWidthInPixels, int mapHeightInPixels);
}
