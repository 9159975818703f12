package javax.microedition.location;

/**
 * Stand-in for JSR-179 javax.microedition.location.QualifiedCoordinates, which MicroEmulator 2.0.4 lacks.
 * The coordinates of a fix read by the file GPS (see LocationProvider), which carries no accuracy figures.
 */
public class QualifiedCoordinates extends Coordinates {

    QualifiedCoordinates(double latitude, double longitude) {
        super(latitude, longitude, Float.NaN);
    }
}
