package javax.microedition.location;

/**
 * Stand-in for JSR-179 javax.microedition.location.Coordinates, which MicroEmulator 2.0.4 lacks.
 * A point in WGS84 degrees. Loaded from the emulator's own class path (Java SE), like the rest of this package.
 */
public class Coordinates {

    private final double latitude;
    private final double longitude;
    private final float altitude;

    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Great-circle distance in metres on a sphere of the mean earth radius (the JSR asks for the WGS84
     * ellipsoid; the sphere is within about 0.5% of it).
     */
    public float distance(Coordinates to) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(to.longitude - longitude) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return (float) (2 * 6371009.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
