package com.nutiteq.components;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * Details of a KML place: a = name, b = description, c = address, d = snippet, f = extended data,
 * e = position (WgsPoint).
 */
public class PlaceInfo {
    public String a;
    public String b;
    public String c;
    public String d;
    public String f;
    public Object e;
}
