package SelmeVel.location;

import SelmeVel.Settings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * Wraps the location provider and forwards its updates to listeners.
 */
public class GPSEngine implements LocationListener {

    /**
     * Both state and position events go to positionListeners. statusListeners are only stored and
     * cleared.
     */
    Vector positionListeners = new Vector();
    Vector statusListeners = new Vector();
    LocationProvider locationProvider = null;
    private OutputStream outStream = null;
    /**
     * Pausing drops location updates in locationUpdated, while the provider keeps delivering them
     * and state changes still pass through.
     */
    boolean paused = false;
    int dir = 1;

    /**
     * Connect to the GPS interface
     */
    public void initialize() throws LocationException {
        try {
            Criteria cr = new Criteria();
            // The JSR-179 unit is metres. Altitude is not required, to widen the set of matching
            // providers.
            cr.setHorizontalAccuracy(20);
            cr.setAltitudeRequired(false);
            locationProvider = LocationProvider.getInstance(cr);
            // getInstance returns null when no provider meets the criteria. Passing null means no
            // criteria.
            if (locationProvider == null) {
               	// if not found, bypass criteria
                locationProvider = LocationProvider.getInstance(null);
            }
            if(locationProvider!=null){
                providerStateChanged(locationProvider,
                        locationProvider.getState());
            }
            else {
                // provider is null here, so listeners receive OUT_OF_SERVICE with a null provider.
                providerStateChanged(locationProvider,
                        javax.microedition.location.LocationProvider.OUT_OF_SERVICE);
            }
        } catch (LocationException le) {
            LocationException ex = new LocationException(
                    "No location providers available + (" + le.getMessage() + ")");
            throw ex;
        }
    }

    /**
     * Start listening for GPS events
     */
    public void start() throws LocationException {
        try {
            // initialize must run first. A null provider raises an exception that the generic
            // catch below only prints.
            if (locationProvider.getState() != LocationProvider.AVAILABLE) {
                throw new LocationException(
                        "The GPS provider is currently unavailable, please stop all other GPS devices");
            }
            // Interval, timeout and maximum age come from Settings and are in seconds under
            // JSR-179.
            locationProvider.setLocationListener(	this, Settings.GPSInterval,
						Settings.GPSTimeout,
						Settings.GPSMaxAge);

        } catch (LocationException e) {
            // Rethrown so the availability message reaches the caller instead of being printed.
            throw e;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Stop listening for GPS events
     */
    public void stop() {
        if (locationProvider != null)
            locationProvider.setLocationListener(null, 0, 0, 0);
    }

    /**
     * Pause the gps listener.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Resume polling
     */
    public void resume() {
        paused = false;
    }

    /**
     * Add listeners to our current of listeners. This will call them when
     * appropriate events occur (e.g. This is based off the Observer design
     * pattern (Gamma et al.)
     */
    public void addPositionListener(GPSListener listener) {
        positionListeners.addElement(listener);
    }

    /**
     * Add listeners to our current of listeners. This will call them when
     * appropriate events occur (e.g. This is based off the Observer design
     * pattern (Gamma et al.)
     */
    public void addStatusListener(GPSListener listener) {
        statusListeners.addElement(listener);
    }

    /**
     * Remove a listener from our list of listeners
     */
    public void removeStatusListener(GPSListener listener) {
        statusListeners.removeElement(listener);
    }

    /**
     * Remove a listener from our list of listeners
     */
    public void removePositionListener(GPSListener listener) {
        positionListeners.removeElement(listener);
        System.out.println("GPSEngine: Removed listener");
    }

    /**
     * This will be called by internal Location Listener, and will then be used
     * to call our position observer design pattern
     */
    public void locationUpdated(LocationProvider provider, Location location) {
        // Updates arriving while paused are discarded, not queued.
        if (paused)
            return;
        if (location == null) {
            System.out.println("GPSEngine: Null location");
            return;
        }
        // Invalid locations are still forwarded, so listeners must check isValid themselves.
        if (!location.isValid()) {
            System.out.println("GPSEngine: Position not valid");
        } else {
            System.out.println("GPSEngine: " + location.getQualifiedCoordinates().getLatitude() + ", " + location.getQualifiedCoordinates().getLongitude());
        }
        // Call the observers
        for (Enumeration e = positionListeners.elements(); e.hasMoreElements();) {
            // The try sits inside the loop so one failing listener does not stop the rest.
            try {
                GPSListener listener = (GPSListener) e.nextElement();
                listener.setGPSPosition(location);
            }
            catch(Exception ex) {
                        ex.printStackTrace();
            }
        }
    }

    /**
     * Get the state of the GPS provider
     */
    public int getState() {
        if(locationProvider == null)
            return LocationProvider.OUT_OF_SERVICE;
        return locationProvider.getState();
    }

    /**
     * Inform the engine when the GPS provider state changes
     */
    public void providerStateChanged(LocationProvider provider, int newState) {
        // There is no try here, so an exception from one listener skips the remaining ones.
        for (Enumeration e = positionListeners.elements(); e.hasMoreElements();) {
            GPSListener listener = (GPSListener) e.nextElement();
            listener.providerStateChanged(newState);
        }

    }

    /**
     * Dispose of this adapter. Call this then destroy all references to this
     * class.
     */
    public void dispose() {
        // The provider's listener registration is left as is. stop() is what cancels it.
        positionListeners.removeAllElements();
        statusListeners.removeAllElements();
        locationProvider = null;
        try {
            if (outStream != null) {
                outStream.close();
                outStream = null;
            }
        } catch (IOException ex) {
            /* All we were doing was closing so not vital */
        }

        Runtime.getRuntime().gc();
        System.out.println("GPSEngine: Disposed");
    }
    
    // append the location to the GPS log file
    private void addPointToFile(Location location) {
        try {
            // created marks a new or empty file, which gets a header. started marks a stream
            // opened during this call.
            boolean created = false;
            boolean started = false;
            if(outStream == null) {
                started = true;
                FileConnection dir = (FileConnection) Connector
                        .open(Settings.getFootprintFolder());
                if (!dir.exists())
                    dir.mkdir();
                dir.close();
                FileConnection fileConnection = (FileConnection) Connector.open(
                        Settings.getFootprintFolder()+"gpslog.txt",Connector.READ_WRITE);
                if(!fileConnection.exists()) {
                    fileConnection.create();
                    created = true;
                }
                if(!created && fileConnection.fileSize() == 0)
                    created = true;
                // Opening at fileSize appends. Under JSR-75 the stream stays usable after the
                // connection is closed.
                outStream = fileConnection.openOutputStream(fileConnection.fileSize());
                fileConnection.close();
            }
            // A new PrintStream wraps the shared stream on each call and is not closed, so
            // outStream stays open.
            PrintStream pos = new PrintStream(outStream);
            if(pos != null) {
                if(created) {
                    printLine(pos, "++++++++++++++++++++++++");
                    printLine(pos, "Starting file");
                }
                if(started) {
                    printLine(pos, "------------------------");
                    printLine(pos, "stream was null");
                }
                if(location == null) {
                    printLine(pos, "location is null");
                } else if (!location.isValid()) {
                    printLine(pos, "location is invalid (no GPS fix)");
                } else {
                    printLine(pos, location.getQualifiedCoordinates().getLatitude() + ", " + 
                                   location.getQualifiedCoordinates().getLongitude());
                }
            }
        } catch (IOException ex) {
            System.err.println("Problem with adding footprint point: "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Each line is prefixed with Date.toString() and " : ".
     */
    private void printLine(PrintStream pos, String text) {
        Date d = new Date();
        d.toString();
        pos.print(d.toString());
        pos.print(" : ");
        pos.println(text);
    }

}
