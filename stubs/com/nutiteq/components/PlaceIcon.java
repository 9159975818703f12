package com.nutiteq.components;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * The icon of a place: an image drawn with its anchor point on the place's position.
 */
public class PlaceIcon {
    private final Image image;
    private final int anchorX;
    private final int anchorY;

    public PlaceIcon(Image image, int anchorX, int anchorY) {
        this.image = image;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public int getAnchorY() {
        return anchorY;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getAnchorX() {
        return anchorX;
    }

    /** Draws the image so that its anchor lies on x, y; the zoom level is not needed for an image. */
    public void paint(Graphics g, int x, int y, int zoom) {
        g.drawImage(image, x - anchorX, y - anchorY, Graphics.TOP | Graphics.LEFT);
    }
}
