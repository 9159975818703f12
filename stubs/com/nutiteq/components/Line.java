package com.nutiteq.components;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A polyline through WGS84 points, drawn in one colour.
 */
public class Line {
    private final WgsPoint[] points;
    private final int colour;

    public Line(WgsPoint[] points, int colour) {
        this.points = points;
        this.colour = colour;
    }

    public WgsPoint[] getPoints() {
        return points;
    }

    public int getColour() {
        return colour;
    }
}
