/*
 * Advert form of a greater location, prefixed AD in its text and ranked by bare polygon area.
 */
package SelmeVel.dto;

public class GreaterLocationAdvert extends GreaterLocation implements AdvertShape {
    public GreaterLocationAdvert(String packagePath) {
        super(packagePath);
    }

    public String toString() {
        return "AD "+super.toString();
    }

    public int getPriority() {
        // no bonus for ads
        return getArea();
    }
}
