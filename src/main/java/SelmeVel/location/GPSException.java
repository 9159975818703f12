/*
 * An empty class with no members; it does not extend Throwable.
 */
package SelmeVel.location;

public class GPSException {

}
