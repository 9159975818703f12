/*
 * Shapes in scaled coordinates with a point test, a cheaper bounding-box test, and an area.
 */
package SelmeVel.geometry;

public interface Shape {
	public boolean contains(FixedPointCoordinate p);
	public boolean inBoundingBox(FixedPointCoordinate p);
	public int getArea();
}
