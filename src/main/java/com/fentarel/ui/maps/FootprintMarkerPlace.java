/*
 * Draws a 10-by-10 pixel map marker centred on the given point, in the shape chosen by type:
 * filled square, filled circle or white triangle outlined in the colour.
 */
package com.fentarel.ui.maps;

import com.nutiteq.components.PlaceIcon;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * Marker for footprints. Handles rendering of shape with colours passed.
 * </p>
 */
public class FootprintMarkerPlace extends PlaceIcon {

    private final int colour;
    private final int drawMode;

    public FootprintMarkerPlace(int colour, int type) {
        // The blank 10x10 image only satisfies the superclass constructor; paint draws the shape
        // itself.
        super(Image.createImage(10, 10), 5, 5);
        this.colour = colour;
        this.drawMode = type;
    }

    public void paint(Graphics g, int x, int y, int zoom) {

        g.setColor(colour);
        // A type other than 0, 1 or 2 matches no case, so nothing is drawn.
        switch (drawMode) {
            case 0: // square
                g.fillRect(x - 5, y - 5, 10, 10);
                break;
            case 1: // circle
                g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
                break;
            case 2: // outlined triangle
                // The white fill goes first so the coloured edges drawn after it stay visible.
                g.setColor(0xFFFFFF);
                g.fillTriangle(x - 5, y + 5, x, y - 5, x + 5, y + 5);
                g.setColor(colour);
                g.drawLine(x - 5, y + 5, x, y - 5);
                g.drawLine(x - 5, y + 5, x + 5, y + 5);
                g.drawLine(x + 5, y + 5, x, y - 5);
                break;
        }
    }
}
