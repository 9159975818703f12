/*
 * An axis-aligned box between a bottom-left and a top-right corner, in the same scaled units. The
 * getters expose its four edges, which the center, union and intersection methods combine. The
 * contains method assumes bottom-left really lies below and left of top-right; with the corners
 * swapped it returns false for every point.
 */
package SelmeVel.geometry;

public class Rectangle implements Shape {

	FixedPointCoordinate bottomLeft, topRight;

	public long getBottom() {
		return bottomLeft.latitude;
	}

	public long getTop() {
		return topRight.latitude;
	}

	public long getLeft() {
		return bottomLeft.longitude;
	}

	public long getRight() {
		return topRight.longitude;
	}

	/**
	 * Adding the scaled edges and dividing by 2e7 averages and unscales in one step: bottom
	 * 100000000 and top 200000000 give 300000000 / 2e7 = 15.0 degrees.
	 */
	public double getCenterLat(){
		return (this.getTop()+this.getBottom())/2e7;
	}

        public double getCenterLon() {
            return (this.getLeft() + this.getRight()) / 2e7;
        }

	/**
	 * Keeps the passed objects themselves, so later changes to those coordinates move this
	 * rectangle's corners.
	 */
	public Rectangle(FixedPointCoordinate bl, FixedPointCoordinate tr) {
		bottomLeft = bl;
		topRight = tr;
	}

	/**
	 * Takes values that are already scaled, unlike the double overload below, which takes degrees
	 * and multiplies them by MULTIPLIER.
	 */
	public Rectangle(long bottom, long left, long top, long right) {
		bottomLeft = new FixedPointCoordinate(bottom, left);
		topRight = new FixedPointCoordinate(top, right);
	}

        public Rectangle(double bottom, double left, double top, double right) {
		bottomLeft = new FixedPointCoordinate(bottom, left);
		topRight   = new FixedPointCoordinate(top, right);
	}

        /**
         * The comparisons are strict, so a point on any edge or corner is outside.
         */
        public boolean contains(FixedPointCoordinate p) {
		if(p.latitude > bottomLeft.latitude && p.latitude < topRight.latitude
		        && p.longitude > bottomLeft.longitude && p.longitude < topRight.longitude)
			return true;
		else
			return false;
	}

        public boolean inBoundingBox(FixedPointCoordinate p) {
            return contains(p);
        }

	public int getArea(){
		// The long product of scaled units is square degrees times 1e14; dividing by 1e6 gives
		// the 1e8 scale of Polygon.getArea, so a 0.01 by 0.01 degree square gives 10000, and the
		// double-to-int cast clamps, as there, above roughly 21 square degrees.
		return (int) (Math.abs((this.topRight.latitude-this.bottomLeft.latitude) * (this.topRight.longitude - this.bottomLeft.longitude)) / 1e6);
        }

	/*
	* Returns a rectangle that encompasses both input rectangles.
	*/
	public static Rectangle union(Rectangle r1, Rectangle r2) {
		// Takes the outermost edge on each side, so latitude spans 1 to 3 and 2 to 5 give 1 to 5.
		long top = (r1.getTop() > r2.getTop()) ? r1.getTop() : r2.getTop();
		long bottom = (r1.getBottom() < r2.getBottom()) ? r1.getBottom() : r2
		        .getBottom();
		long left = (r1.getLeft() < r2.getLeft()) ? r1.getLeft() : r2.getLeft();
		long right = (r1.getRight() > r2.getRight()) ? r1.getRight() : r2
		        .getRight();
		return new Rectangle(bottom, left, top, right);
	}

        /**
         * The comparisons are inclusive, so rectangles that only share an edge or a corner count
         * as intersecting.
         */
        public boolean doesIntersect(Rectangle other) {
		if((this.getLeft() <= other.getRight()) && (this.getRight() >= other.getLeft()) && (this.getTop() >= other.getBottom()) && (this.getBottom() <= other.getTop()))
			return true;
		else
			return false;
	}

        public String toString() {
            return bottomLeft.toString() + " - " + topRight.toString();
        }
}
