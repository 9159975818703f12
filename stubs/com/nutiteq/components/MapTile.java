package com.nutiteq.components;

import com.nutiteq.maps.GeoMap;
import com.nutiteq.utils.Utils;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * One 256-pixel tile (x, y at a zoom) of one map, with the data loaded for it. e counts the
 * loading passes the tile has been through. Equal when map, zoom, x and y are.
 */
public class MapTile {
    public int e;
    private final int x;
    private final int y;
    private final int zoom;
    private final GeoMap map;
    private byte[][] data;

    public MapTile(int x, int y, int zoom, GeoMap map) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.map = map;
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

    /** Sets the loaded data; null frees it. */
    public void a(byte[][] data) {
        this.data = data;
    }

    /** Cache key. */
    public String a() {
        return zoom + "/" + x + "/" + y;
    }

    /** True while the tile is of this map and zoom and lies in the view of width x height around middle. */
    public boolean a(MapPos middle, GeoMap geoMap, int width, int height) {
        return geoMap == map && middle.getZoom() == zoom
                && Utils.rectanglesIntersect(x * 256, y * 256, 256, 256,
                        middle.getX() - width / 2, middle.getY() - height / 2, width, height);
    }

    /** The image decoded from the first data block, or null when there is none or it does not decode. */
    public Image b() {
        if (data == null || data.length == 0 || data[0] == null) {
            return null;
        }
        try {
            return Image.createImage(data[0], 0, data[0].length);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof MapTile)) {
            return false;
        }
        MapTile t = (MapTile) o;
        return t.map == map && t.zoom == zoom && t.x == x && t.y == y;
    }

    public int hashCode() {
        return (x * 31 + y) * 31 + zoom;
    }
}
