package SelmeVel.geometry;

/**
 * Class to handle exceptions that come from shape constructors
 */
public class ShapeException extends Exception {
	/**
	 * Construct a new exception
	 */
	public ShapeException(String msg) {
		// Thrown by Polygon's string constructor for a bad tuple size or an unparsable number.
		super(msg);
	}
}
