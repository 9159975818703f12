package javax.microedition.location;

/**
 * Stand-in for JSR-179 javax.microedition.location.Location, which MicroEmulator 2.0.4 lacks.
 * One reading of the file GPS (see LocationProvider): valid when it has coordinates.
 */
public class Location {

    private final QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
