package javax.microedition.location;

/**
 * Stand-in for JSR-179 javax.microedition.location.LocationProvider, which MicroEmulator 2.0.4 lacks.
 * The one provider is the file GPS (FileLocationProvider): the system property gps.file names a plain text file
 * with one "latitude,longitude" (decimal degrees) a line, and each reading takes its last line, so appending
 * a line moves the phone. No file (or no readable last line) gives an invalid Location: no fix.
 * Start the emulator with e.g. -Dgps.file=/path/to/gps.txt.
 */
public abstract class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    static Location lastKnownLocation = null;

    protected LocationProvider() {
    }

    /** The file GPS meets any criteria. */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new FileLocationProvider();
    }

    /** The last valid fix any provider handed out, or null. */
    public static Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public abstract int getState();

    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);
}
