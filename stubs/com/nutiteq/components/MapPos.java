package com.nutiteq.components;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A position in map pixels (Web-Mercator, 256-pixel tiles) at one zoom level.
 */
public class MapPos {
    private final int x;
    private final int y;
    private final int zoom;

    public MapPos(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    /** Distance in pixels along the axes (|dx| + |dy|), used to sort places by nearness. */
    public int a(MapPos other) {
        return Math.abs(other.x - x) + Math.abs(other.y - y);
    }
}
