package com.nutiteq.components;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A WGS84 position in decimal degrees.
 */
public class WgsPoint {
    private final double lon;
    private final double lat;

    public WgsPoint(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public boolean equals(Object o) {
        return o instanceof WgsPoint && ((WgsPoint) o).lon == lon && ((WgsPoint) o).lat == lat;
    }

    public int hashCode() {
        return (int) (lon * 1e6) ^ (int) (lat * 1e6);
    }
}
