package com.nutiteq.components;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the nutiteq J2ME map library (com.nutiteq.*), which no registry serves: own code with only
 * the members the project and src/main/java/unnamed use.
 * A point on the map with an icon and an optional label balloon. Two places are equal when id, name
 * and position are.
 */
public class Place {
    /** Position in pixels at the zoom of the map that shows the place; set by BasicMapComponent. */
    public MapPos a;
    private final int id;
    private final String name;
    private final Label label;
    private PlaceIcon icon;
    private final WgsPoint wgs;

    public Place(int id, Label label, PlaceIcon icon, WgsPoint wgs) {
        this(id, label, label == null ? null : label.getLabel(), icon, wgs);
    }

    public Place(int id, String name, PlaceIcon icon, WgsPoint wgs) {
        this(id, null, name, icon, wgs);
    }

    private Place(int id, Label label, String name, PlaceIcon icon, WgsPoint wgs) {
        this.id = id;
        this.label = label;
        this.name = name;
        this.icon = icon;
        this.wgs = wgs;
    }

    /** Replaces the icon by an image anchored at its centre. */
    public void a(Image icon) {
        this.icon = new PlaceIcon(icon, icon.getWidth() / 2, icon.getHeight() / 2);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Label getLabel() {
        return label;
    }

    public PlaceIcon getIcon() {
        return icon;
    }

    public WgsPoint getWgs() {
        return wgs;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Place)) {
            return false;
        }
        Place p = (Place) o;
        return p.id == id && wgs.equals(p.wgs) && (name == null ? p.name == null : name.equals(p.name));
    }

    public int hashCode() {
        return id ^ wgs.hashCode();
    }
}
