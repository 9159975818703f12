package com.nutiteq.components;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A place read from KML: a = the place, b = description, c = icon (URL or "#style id"),
 * d = address, e = snippet, f = extended data. Equal when the places are.
 */
public class KmlPlace {
    public Place a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;

    public KmlPlace(Place place) {
        a = place;
    }

    public Place getPlace() {
        return a;
    }

    public boolean equals(Object o) {
        return o instanceof KmlPlace && a.equals(((KmlPlace) o).a);
    }

    public int hashCode() {
        return a.hashCode();
    }
}
