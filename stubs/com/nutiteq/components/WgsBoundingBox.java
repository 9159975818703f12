package com.nutiteq.components;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * The area between two WGS84 corners.
 */
public class WgsBoundingBox {
    private final WgsPoint min;
    private final WgsPoint max;

    public WgsBoundingBox(WgsPoint min, WgsPoint max) {
        this.min = min;
        this.max = max;
    }

    public WgsPoint getWgsMin() {
        return min;
    }

    public WgsPoint getWgsMax() {
        return max;
    }
}
