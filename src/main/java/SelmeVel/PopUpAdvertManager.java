package SelmeVel;

import SelmeVel.data.DataManager;
import SelmeVel.dto.Advert;
import SelmeVel.dto.AdvertShape;
import SelmeVel.dto.Trip;
import SelmeVel.location.GPSListener;
import SelmeVel.net.FentarelComms;
import SelmeVel.net.Listeners.AdvertListener;
import SelmeVel.trfs.TrfsArchive;
import SelmeVel.util.Utils;

import com.fentarel.ui.FentarelCanvas;

import java.util.Vector;

import javax.microedition.location.Location;

/**
 * Periodically checks the server for the advert package covering the current position,
 * downloads it when it changes and shows adverts at the current position
 * that have not been displayed yet.
 */
public class PopUpAdvertManager implements GPSListener, AdvertListener {

    /**
     * advertLock guards advertManager, currentTripId and playedAdverts, which GPS callbacks and
     * comms callbacks both touch.
     */
    private final Object advertLock = new Object();
    private final FentarelCanvas canvas;
    private final FentarelComms comms;
    private DataManager advertManager = null;
    private final Vector playedAdverts = new Vector();
    private int lastCheckTime = 0;
    private long currentTripId = 0;

    /**
     * 
     * @param canvas
     * @param fentarelComms
     */
    public PopUpAdvertManager(FentarelCanvas canvas, FentarelComms fentarelComms) {
        this.canvas = canvas;
        this.comms = fentarelComms;
        
        //get the current trip ID if there is one
        synchronized(advertLock) {
            currentTripId = TourismRadioMIDlit.rmsManager.getCurrentAdvertPackageId();
            System.out.println("PopUpAdvertManager: currentTripId = " + currentTripId);
            // An id of 0 or less means no stored package. advertManager stays null until a
            // download completes.
            if (currentTripId > 0) {
                advertManager = new DataManager();
                //adverts are stored in Settings.getAdvertFolder() root folder
                advertManager.openPackage(Settings.getAdvertFolder()+currentTripId + ".trfs");
            }
        }
    }

    /**
     * 
     * @param newState
     */
    public void providerStateChanged(int newState) { }

    /**
     * 
     * @param location
     */
    public void setGPSPosition(Location location) {
        if (!location.isValid())
            return;
        
        int currentTime = Utils.getCurrentTime();
        System.out.println("PopUpAdvertManager: check : " + (currentTime - lastCheckTime));
        //check if Settings.popUpAdvertCheckTime has passed
        if ((lastCheckTime + Settings.popUpAdvertCheckTime) < currentTime) {
            System.out.println("PopUpAdvertManager: Time to check for a new advert package");

            String position = "" + location.getQualifiedCoordinates().getLatitude() + "," + location.getQualifiedCoordinates().getLongitude();
            comms.asyncGetAdvertPackageId(position, this);
            // The timer restarts when the request is sent, not when it completes, so a failed
            // request is not retried until the interval passes again.
            lastCheckTime = Utils.getCurrentTime();
            return;
        }
        
        synchronized(advertLock) {
            if (advertManager != null && advertManager.isValid()) {
                Vector adverts = advertManager.getPlayableItemsAt(location, 12);
                System.out.println("PopUpAdvertManager: found " + adverts.size() + " adverts");

                //check to see if there is a advert
                if (adverts.size() > 0) {
                    //show the first advert that has not been played yet
                    for (int i = 0; i < adverts.size(); i++) {
                        if (adverts.elementAt(i) instanceof AdvertShape) {
                            final AdvertShape ad = (AdvertShape) adverts.elementAt(i);

                            //check if advert is in the played list
                            boolean found = false;
                            for (int j = 0; j < playedAdverts.size(); j++) {
                                long advertid = ((Long) playedAdverts.elementAt(j)).longValue();
                                if (advertid == ad.getIdentifier()) {
                                    //advert has been played
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                final Advert advert = new Advert(ad);

                                if (advert.isValid()) {
                                    // Image loading and display run on their own thread so the GPS
                                    // callback is not held up.
                                    Thread t = new Thread(new Runnable() {

                                        public void run() {
                                            advert.initImage();
                                            canvas.showAdvert(advert, 8000);
                                        }
                                    });
                                    t.start();
                                    //add advert to list of displayed items
                                    playedAdverts.addElement(new Long(ad.getIdentifier()));
                                    break;
                                }
                            }
                        } else {
                            System.out.println("PopUpAdvertManager: not an advertshape : " + adverts.elementAt(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when advert package creation is complete
     * @param status
     * @param tripId
     */
    public void getAdvertPackageComplete(boolean status, long tripId) {
        //check status
        if (status) {
            //got advert package: close the old one, delete it if it differs and open the new one
            synchronized(advertLock) {
                if (advertManager != null) {
                    //close data manager
                    advertManager.dispose();
                }
                // Cleared on every successful download, even of the same trip, so its adverts can
                // show again.
                playedAdverts.removeAllElements();
                //open data manager
                advertManager = new DataManager();
                // Built from the old id for the deletion below. When the ids match, both paths are
                // the same file, so deleting would remove the package about to be opened.
                String packageFilename = Settings.getAdvertFolder() + currentTripId + ".trfs";
                //if tripfilename exists then clean up old package
                if (currentTripId > 0 && currentTripId != tripId) {
                    //delete old package
                    TourismRadioMIDlit.instance.deleteTrip(packageFilename, false);
                }
                currentTripId = tripId;
                packageFilename = Settings.getAdvertFolder() + currentTripId + ".trfs";
                //save the current tripId
                TourismRadioMIDlit.rmsManager.saveCurrentAdvertPackageId(tripId);
                //open the new package
                advertManager.openPackage(packageFilename);
            }
        } else {
            //didn't get an advert package, must be not in an advert box
            System.out.println("TourismRadioMIDlit: no advert package found at this location");
        }
    }

    /**
     * Requests a package when none is open, the trip differs, or the server copy is newer. If the
     * open package is invalid and the trip matches, no request is sent.
     */
    public void getAdPackageByPositionComplete(boolean status, Trip trip) {
        System.out.println("PopUpAdvertManager: got trip details: " + trip);
        //checks to see if the current trip is the same as the new trip
        if (status && trip != null) {
            synchronized (advertLock) {
                if (advertManager == null) {
                    //current trip is null so download new trip
                    comms.asyncGetAdvertPackage(trip.tripId, this);
                } else if (trip.tripId != currentTripId) {
                    //current trip is different so download new trip
                    comms.asyncGetAdvertPackage(trip.tripId, this);
                } else {
                    //check to see if adverttrfs has been updated
                    if (!advertManager.isValid()) {
                        return;
                    }
                    TrfsArchive advertTrip = advertManager.getTrfsArchive();
                    System.out.println("PopUpAdvertManager: current trip last modified: " + advertTrip.lastModifiedOn());
                    System.out.println("PopUpAdvertManager: server trip last modified: " + trip.lastModifiedOn);
                    if (trip.lastModifiedOn > advertTrip.lastModifiedOn()) {
                        //attempt to download newer version of trfs
                        comms.asyncGetAdvertPackage(trip.tripId, this);
                    }
                }
            }
        }
    }
}
