package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The file GPS behind LocationProvider (JSR-179 stand-in): always AVAILABLE; while a listener is set, a daemon
 * thread reads the file named by the system property gps.file at once and then every interval seconds, and
 * hands the reading to locationUpdated. Reading a file takes no time, so timeout and maxAge play no part.
 */
class FileLocationProvider extends LocationProvider implements Runnable {

    /** Seconds between readings when the listener asks for the provider's default (-1). */
    private static final int DEFAULT_INTERVAL = 1;

    private LocationListener listener;
    private int interval;
    /** The thread that delivers for the current listener; an older thread sees it changed and ends. */
    private Thread thread;

    public int getState() {
        return AVAILABLE;
    }

    public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        this.listener = listener;
        this.interval = interval == -1 ? DEFAULT_INTERVAL : interval;
        // interval 0 asks for state changes only, and the state never changes
        thread = listener == null || interval == 0 ? null : new Thread(this, "gps.file");
        if (thread != null) {
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void run() {
        while (true) {
            LocationListener to;
            int seconds;
            synchronized (this) {
                if (thread != Thread.currentThread())
                    return;
                to = listener;
                seconds = interval;
            }
            to.locationUpdated(this, read());
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The file's last non-blank line as a Location; invalid if there is no such line or it does not parse. */
    static Location read() {
        String name = System.getProperty("gps.file");
        String last = null;
        if (name != null) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(name));
                for (String line = in.readLine(); line != null; line = in.readLine())
                    if (line.trim().length() > 0)
                        last = line;
                in.close();
            } catch (IOException e) {
                last = null; // no file: no fix
            }
        }
        QualifiedCoordinates c = null;
        if (last != null) {
            int comma = last.indexOf(',');
            try {
                c = new QualifiedCoordinates(Double.parseDouble(last.substring(0, comma).trim()),
                        Double.parseDouble(last.substring(comma + 1).trim()));
            } catch (RuntimeException e) {
                System.err.println("gps.file: not latitude,longitude: " + last);
            }
        }
        Location location = new Location(c);
        if (c != null)
            lastKnownLocation = location;
        return location;
    }
}
