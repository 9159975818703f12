package javax.microedition.location;

/**
 * Stand-in for JSR-179 javax.microedition.location.LocationException, which MicroEmulator 2.0.4 lacks.
 */
public class LocationException extends Exception {

    public LocationException() {
    }

    public LocationException(String message) {
        super(message);
    }
}
