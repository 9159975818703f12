/*
 * Runs the MIDlet lifecycle and acts as the hub between the UI canvas, the audio tour engine, the
 * footprint manager, the record store and the network layer. startApp calls initialize on first
 * start, which opens the record store, shows the canvas and starts its UI thread. startMIDlet must
 * then run to build the comms object, signals processor, audio tour and footprint manager, wire
 * their position listeners, release threads waiting on initializedObject, log in or greet a
 * first-time user, and schedule the periodic signals poll. Most other methods start an
 * asynchronous comms request with this object as listener and pass each result callback on to the
 * canvas. exitMIDlet tears everything down in a fixed order.
 */
package SelmeVel;

import Syslog.syslog;

import SelmeVel.data.PackagePair;
import SelmeVel.dto.BreadCrumb;
import SelmeVel.dto.Category;
import SelmeVel.dto.Conversation;
import SelmeVel.dto.ConversationHeader;
import SelmeVel.dto.FootprintPhoto;
import SelmeVel.dto.FootprintPhotoRecord;
import SelmeVel.dto.Friend;
import SelmeVel.dto.MediaImage;
import SelmeVel.footprint.FootprintEntry;
import SelmeVel.footprint.FootprintManager;
import SelmeVel.footprint.FootprintModeChangedListener;
import SelmeVel.footprint.FootprintPoint;
import SelmeVel.help.HelpSystem;
import SelmeVel.location.GPSListener;
import SelmeVel.media.ImageCapture;
import SelmeVel.net.ApplicationUpdate;
import SelmeVel.net.FentarelComms;
import SelmeVel.net.Listeners.BreadCrumbsListener;
import SelmeVel.net.Listeners.FootprintImageListener;
import SelmeVel.net.Listeners.FootprintPointsListener;
import SelmeVel.net.Listeners.FootprintSyncListener;
import SelmeVel.net.Listeners.FriendSearchListener;
import SelmeVel.net.Listeners.GetConversationsListener;
import SelmeVel.net.Listeners.GetFriendsListener;
import SelmeVel.net.Listeners.InviteFriendListener;
import SelmeVel.net.Listeners.LoginListener;
import SelmeVel.net.Listeners.RegisterResultListener;
import SelmeVel.net.Listeners.SendPhotoListener;
import SelmeVel.net.Listeners.SetUserPositionListener;
import SelmeVel.net.Listeners.SetUserStatusListener;
import SelmeVel.net.Listeners.SignalsListener;
import SelmeVel.net.Listeners.UpdateAvailableListener;
import SelmeVel.net.SignalsProcessor;
import SelmeVel.net.UserRecord;
import SelmeVel.net.login.LoginData;
import SelmeVel.util.RecordStoreManager;
import SelmeVel.util.Utils;

import com.fentarel.ui.ControlEventListener;
import com.fentarel.ui.FentarelCanvas;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.midlet.MIDlet;

public class TourismRadioMIDlit extends MIDlet implements CommandListener, GPSListener, ControlEventListener, CurrentlyPlayingListener, FootprintModeChangedListener, SetUserStatusListener, SetUserPositionListener, RegisterResultListener,  SendPhotoListener, LoginListener, GetFriendsListener, SignalsListener, FriendSearchListener, InviteFriendListener, FootprintPointsListener, FootprintImageListener, GetConversationsListener, BreadCrumbsListener, FootprintSyncListener, UpdateAvailableListener {

    // MIDlet instance for callbacks
    public static TourismRadioMIDlit instance;

    /**
     * Created in startMIDlet and set to null in exitMIDlet; the methods here that call it assume
     * startMIDlet has already run.
     */
    public static AudioTour selmeVel;

    // The record store.
    public static RecordStoreManager rmsManager;

    // The network layer.
    public static FentarelComms fentarelComms;

    //Fentarel canvas controlling the UI on this device
    private FentarelCanvas fentarelCanvas;



    //The footprint manager.
    private FootprintManager footprintManager;

    //Help system
    public static HelpSystem help;

    //Last known location.
    private Location lastKnownLocation = null;

    //The signals handler
    private SignalsProcessor signalsProcessor = null;

    //The signals update timer.
    private Timer signalsTimer = new Timer();

    //Whether the footprint manager is on (initialize turns it on, then startFootprintManager and
    //stopFootprintManager), so a footprint sync gives back the user's choice.
    private boolean footprintManagerEnabled = true;

    public static boolean networkfree = false;

    
    //Master list of friends.
    private Friend[] friendsMasterList = null;
    
    /**
     * Null until setCategories is called; getCategoryById searches it linearly.
     */
    private Category[] categories = null;

    /**
     * Monitor for syncingFootprints; the sync methods wait on it while an upload is in flight, and
     * syncLocalFootprintComplete notifies it.
     */
    private final Object footprintSyncLock = new Object();
    /**
     * True from the moment a sync request is sent until its completion callback arrives, so only
     * one footprint upload is outstanding at a time.
     */
    private boolean syncingFootprints = false;

    /**
     * Created in startMIDlet, but only attached as a position listener by doPostLoginTasks or by
     * setOnlineState(true); going offline detaches it.
     */
    private PopUpAdvertManager popUpAdvertManager;


    private static final int LOG_OUT = 0;



    /**
     * Publishes this object in the static instance as soon as the platform constructs it, before
     * startApp runs.
     */
    public TourismRadioMIDlit(){
        instance = this;
    }

	
	/**
	 * Creates the canvas lazily on first call and returns the same instance afterwards, so the
	 * many callers in this class share one canvas.
	 */
	public FentarelCanvas getMainCanvas() {
		
		//Create the main canvas object for this MIDlet
		if ( fentarelCanvas == null) {
			fentarelCanvas = new FentarelCanvas(this);			
		}
		
		return fentarelCanvas; 
	}


    /** The time of the last position update (in ms) */
    private long lastUpdateTime = 0;

    /** The period between position updates (in ms) */
    private long updatePeriod = -1;

    /** True while the MIDlet is paused. */
    private boolean midletPaused = false;

    //The initialisation object
    public static final Object initializedObject = new Object();
    /**
     * Written only inside the initializedObject monitor; startMIDlet sets it once and then wakes
     * every waiting thread.
     */
    public static boolean initialisationComplete = false;



    /**
     * Runs only on the first startApp. startMIDlet reads update period, zoom level and position
     * from rmsManager, so the record store opened here must exist before startMIDlet is called.
     */
    private void initialize() {

        syslog.println("Application version: " + Settings.getApplicationVersion());

        //Initialise record store manager

        rmsManager = new RecordStoreManager();
        // The store must be open before anything reads settings or footprints from it.
        rmsManager.openRecStore();

        // Set display to main UI canvas.
        switchDisplayable(null, getMainCanvas());

        //Start main UI thread
        getMainCanvas().initialise();
    }



    /**
     * Order matters here. fentarelComms and the signals processor must exist before tryLogin and the
     * signals timer use them, and selmeVel must exist before any position listener is added to it.
     */
    public void startMIDlet() {



        // Set update frequency
        updatePeriod = rmsManager.getUserUpdatePeriod();

        // Create FentarelComms controller object
        fentarelComms = new FentarelComms(getMainCanvas());

        // Turns raw signal and notification messages into UI actions; it is used by processSignals
        // and processNotifications.
        signalsProcessor = new SignalsProcessor(getMainCanvas());

        //Initialise the audio
        selmeVel = new AudioTour();

        //Direct position events to this object
        selmeVel.addPositionListener(this);

        // Direct current playing events to this object
        selmeVel.addCurrentlyPlayingListener(this);

        // Start SelmeVel
        selmeVel.start();

        // Built after selmeVel so it can be registered as one of its position listeners just
        // below; mode changes come back through footprintModeChanged.
        footprintManager = new FootprintManager();
        footprintManager.setFootprintModeChangedListener(this);

        //Send GPS signals to footprint manager
        selmeVel.addPositionListener(footprintManager);

        //Set the listeners for the UI
        GPSListener gpsL;

        // The canvas may not provide a map or trips listener, so each is registered only when
        // present.
        gpsL = getMainCanvas().getMapLocationListener();
        if (gpsL != null){
            selmeVel.addPositionListener(gpsL);
        }

        gpsL = getMainCanvas().getTripsLocationListener();
        if (gpsL != null){
            selmeVel.addPositionListener(gpsL);
        }


        //Tell any other threads we are initialised
        synchronized(initializedObject){
            // The flag is set inside the monitor, so a thread woken by notifyAll is guaranteed to
            // see it true.
            initialisationComplete = true;
            initializedObject.notifyAll();
        }
        
        //Start footprint Manager
        footprintManager.enable();

        //Pass the initialised object to the UI components.
        getMainCanvas().setLastPosition(rmsManager.getLastPosition());
        // The data manager belongs to the audio tour, so this must come after selmeVel is created.
        getMainCanvas().setDataManager(selmeVel.getDataManager());

        //Set control variables
        getMainCanvas().setMapZoomLevel(rmsManager.getZoomLevel());
        getMainCanvas().setMapTrackMeStatus(rmsManager.getTrackMeStatus());

        popUpAdvertManager = new PopUpAdvertManager(this.getMainCanvas(), fentarelComms);
        
        // A first boot shows the welcome message and does not attempt a login; every later boot
        // goes straight to tryLogin.
        if (rmsManager.isFirstBoot() ) {

            //Welcome message for first time users
            syslog.println("This is the first boot");
            getMainCanvas().showFirstStartUpMessage();
        } else {
            syslog.println("This is not the first boot");
            tryLogin();

        }


        // The first poll runs one interval after this call and then once per interval on the timer
        // thread. Each run calls getSignals, which sends a request only when online and logged in.
        signalsTimer.schedule(new SignalsTask(this), Settings.signalsUpdateInterval, Settings.signalsUpdateInterval);


       

    }

    // Something to do when resuming the MIDlet after a pause.
    public void resumeMIDlet() {

    }

    /**
     * With an alert, MIDP shows the alert first and switches to nextDisplayable when it is
     * dismissed. Passing a null displayable, as exitMIDlet does, asks the device to move the
     * application to the background.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();

        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits this midlet.
     */
    private  void exitMIDlet() {

        // Teardown order: canvas, audio, footprint manager, signals timer, comms, then the saved
        // position and record store. The record store is closed last because both the zoom level
        // and the last position are written to it.
        syslog.println("Exit MIDlet called");


        //Save current zoom level
        int zl = fentarelCanvas.getMapZoomLevel();
        // The zoom level is read from the canvas, so it must be saved before fentarelCanvas is
        // disposed below.
        rmsManager.saveZoomLevel(zl);

        syslog.println("Saved zoom level: " + fentarelCanvas.getMapZoomLevel());


        syslog.println("Disposing fentarelCanvas");
        fentarelCanvas.dispose();
        syslog.println("fentarelCanvas Disposed");

        // Stop playing audio.
        syslog.println("Starting timer");

        // The tour is paused only if it is playing, so that dispose is never called on a playing
        // tour.
        if (selmeVel.isPlaying()) selmeVel.pause();
        syslog.println("Paused selmeVel");
        syslog.println("Disposing selmeVel");
        selmeVel.dispose();
        // Fields are nulled after disposal, so any later call that reaches them fails at once
        // instead of using a disposed object.
        selmeVel = null;
        syslog.println("Disposed selmeVel");

        syslog.println("Disposing footprint manager");
        footprintManager.dispose();
        syslog.println("Disposed footprint manager");
        footprintManager = null;

        
        // The signals timer is cancelled before the comms it uses are disposed.
        signalsTimer.cancel();

        syslog.println("Disposing Fentarel comms");
        fentarelComms.dispose();
        syslog.println("Disposed Fentarel comms");
        fentarelComms = null;

        //Save last position
        if (lastKnownLocation != null) {
            // lastKnownLocation is only ever assigned a location that passed isValid in
            // setGPSPosition.
            syslog.println("TourismRadioMIDlit: Saving last position : " + lastKnownLocation.getQualifiedCoordinates().getLatitude() + ", " + lastKnownLocation.getQualifiedCoordinates().getLongitude());
            rmsManager.saveLastPosition(lastKnownLocation.getQualifiedCoordinates());
        }

        // Close RecordStore.
        syslog.println("Closing record store");
        
        // Closed only after both saveZoomLevel and saveLastPosition have written to it.
        rmsManager.closeRecStore();
        syslog.println("Closed record store");
        rmsManager = null;

        // Clear display for next MIDlet.
        switchDisplayable(null, null);
        syslog.println("Closed display");

        // Call MIDlet shutdown.
        notifyDestroyed();
    }

    // MIDLet methods

    public void startApp() {
        // Log output is sent to standard output and reopened on every startApp, including a
        // resume.
        syslog.open(syslog.SYSTEM_OUT);
        syslog.println("startApp");
        // pauseApp sets midletPaused, so a restart after a pause runs resumeMIDlet. Only the very
        // first start, when the flag is still false, runs initialize.
        if (midletPaused)
            resumeMIDlet();
        else
            initialize();
        midletPaused = false;        
    }

    /**
     * Playback is paused when the platform pauses the MIDlet; midletPaused makes the next startApp
     * resume rather than reinitialise.
     */
    public void pauseApp() {
        midletPaused = true;
        selmeVel.pause();
    }

    public void destroyApp(boolean unconditional) {
        syslog.println("destroyApp");
        exitMIDlet();
    }

    /**
     * Each valid fix is stored and lights the GPS indicator. It is sent to the server only once
     * the update period has passed. Example: period 60000 ms and last success at 100000 ms; a fix
     * at 150000 gives 50000, which is not over 60000, so nothing is sent; a fix at 170000 gives
     * 70000 and is sent. An invalid fix only turns the indicator off.
     */
    public void setGPSPosition(Location location) {

        if(location.isValid()){
            lastKnownLocation = location;
            getMainCanvas().setGPSState(true);
            if (isTimeForUpdateUserPosition()) {
                boolean publish = getMainCanvas().getPublishStatusToFacebook();
                setUserPosition(location, publish);
            }
        } else {
            getMainCanvas().setGPSState(false);
        }



    }


    public void setCategories(Category[] cats){
            categories = cats;
    }

    public final Category[] getCategories(){
            return categories;

    }

    /**
     * Linear search by id; it returns null both when no categories are set and when no entry
     * matches, and logs which case happened.
     */
    public final Category getCategoryById(int id){
            if (categories == null) {
                    syslog.println("TourismRadioMidlet: categories is null");
                    return null;
            }
            else {
                    //iterate through categories looking for correct one
                    for (int i = 0; i < categories.length; i++ ) {
                            if (id == categories[i].id) {
                                    return categories[i];
                            }
                    }

            }

            syslog.println("TourismRadioMidlet: could not find the right category looknig for: " + id);

            return null;
    }

    /**
     * A period of -1, set by setOnlineState(false), disables automatic position updates.
     * lastUpdateTime only advances on a successful server result, so a failed send is retried on
     * the next fix.
     */
    private boolean isTimeForUpdateUserPosition() {
        if (updatePeriod == -1)
            return false;

        if (System.currentTimeMillis() - lastUpdateTime > updatePeriod) {
            syslog.println("TourismRadioMIDlit: it is time for a UserPositionUpdate");
            return true;
        }
        return false;
    }

    public void providerStateChanged(int newState) {

        switch (newState) {

        }

    }

    /**
     * Opens the tour package whose file name is in the pair.
     */
    public void startPackage(PackagePair pair) {
        syslog.println("selmeVel.initialize(" + pair.filename + ");");
        selmeVel.initialize(pair.filename);
    }

    /**
     * The package is closed before the canvas is told that playback stopped.
     */
    public void stopPackage(){
        selmeVel.closePackage();
        getMainCanvas().packageStopped();

    }

    public void exitApp(){
        exitMIDlet();
    }


    public Vector getAvailableTrips() {
        return AudioTour.getAvailablePackages();
    }

    public void messagePosted(String errorString) {
        syslog.println("TourismRadioMIDlit: messagePosted: " + errorString);
    }

    public void setCurrentItem(long id, String item) {
        getMainCanvas().setCurrentlyPlayingItem(id, item);
    }

    private int volumeLevel;

    /**
     * Toggles playback on the tour's own playing state and tells the canvas which of the two
     * transitions happened.
     */
    public void pauseOrResumePlayback(){

        syslog.println("Playback resume pressed");
        
        if (selmeVel.isPlaying()) {
            selmeVel.pause();
            getMainCanvas().playbackPaused();
        }
        else {
            selmeVel.resume();
            getMainCanvas().playbackResumed();
        }

    }
    
    public void restartTrack(){
        syslog.println("Playback restart track pressed");
        selmeVel.restartTrack();
        getMainCanvas().playbackTrackRestarted();

    }
    
    public void skipTrack(){
        syslog.println("Playback skip track pressed");
        selmeVel.skipTrack();
    }
    
    /**
     * volumeLevel is an offset from Settings.CurrentVolume. Example: CurrentVolume 50 and offset
     * -49 gives a sum of 1, which is above 0, so the offset becomes -50 and the level is set to 0;
     * the next press is refused. Nothing happens when there is no volume control.
     */
    public void volumeDown() {
        //Turn volume down.

        if (selmeVel.getVolumeControl() != null && Settings.CurrentVolume + volumeLevel > 0) {
            volumeLevel--;
            
            selmeVel.getVolumeControl().setLevel(Settings.CurrentVolume + volumeLevel);
        }
    }

    /**
     * Mirror of volumeDown, capped so the sum never goes past Settings.MaxVolume.
     */
    public void volumeUp() {
        //Turn volume up

        if (selmeVel.getVolumeControl() != null && Settings.CurrentVolume + volumeLevel < Settings.MaxVolume ) {
            volumeLevel++;

            selmeVel.getVolumeControl().setLevel(Settings.CurrentVolume + volumeLevel);
        }

    }

    /**
     * Only the offset is cleared; the control keeps its current level until the next up or down
     * press sets it.
     */
    public void resetVolume() {
        volumeLevel = 0;
    }



    /**
     * footprintManagerEnabled records the choice so that syncLocalFootprintComplete re-enables the
     * manager only if the user left it on.
     */
    public void startFootprintManager() {
        if (footprintManager != null) {
            footprintManager.enable();
            footprintManagerEnabled = true;
            syslog.println("TourismRadioMIDlit: startFootprintManager");
        }
    }

    public void stopFootprintManager() {
        if (footprintManager != null) {
            footprintManager.disable();
            footprintManagerEnabled = false;
            syslog.println("TourismRadioMIDlit: stopFootprintManager");
        }
    }


    /**
     * Reports mode 0 when no footprint manager exists.
     */
    public int getFootprintMode() {
        if (footprintManager == null)
            return 0;
        return footprintManager.getMode();
    }

    /**
     * The line on the map is cleared first. Without a manager, mode 0 is reported straight to the
     * canvas, because no manager exists to send the change event.
     */
    public void setFootprintMode(int mode) {
        
        getMainCanvas().clearFootprintLine();
        
        if (footprintManager != null) {
            
            footprintManager.setMode(mode);

        }
        else {

            footprintModeChanged(0);

        }

    }

    /**
     * Resumes the footprint saved in the record store, or starts a default one when none is saved.
     * A footprint already on the server with a non-zero owner can be resumed only by that
     * logged-in owner. On success the manager takes the footprint as not new and the map line is
     * rebuilt from its stored points. A SecurityException, which can come from storage access,
     * makes it return false.
     */
    public boolean resumeLastfootprint() {

        try {

        if (footprintManager == null)
            return false;

        //get our current user ID
        long userID = fentarelComms.getUserID();

        FootprintEntry footprint = rmsManager.getCurrentFootprint();

        if (footprint == null ) {//the last footprint was deleted or never started, start a new footprint
            syslog.println("TourismRadioMIDlet: There wasn't a footprint in the memory store");

            return startNewFootprint("defaultFootprint", "", "");
        }

        // A stored owner id of 0 skips both the login check and the owner check, so the footprint
        // resumes locally.
        if (footprint.onServer && footprint.userID != 0){

            if (!fentarelComms.isLoggedIn()) {
                //Show a message saying you must login to resume..
                showPopupMessage("You must be logged in to resume a live footprint!", 4000, true);

                return false;
            }

            if (userID != footprint.userID) {
                showPopupMessage("This footprint was started by someone else. You cannot resume it.", 4000, true);
                return false;
            }

        }


        syslog.println("FentarelCanvas: setting current footprint");
        footprintManager.setCurrentFootprint(footprint, false);
        getMainCanvas().clearFootprintLine();

        //Extract footprint points
        Vector footprintpoints = FootprintManager.getFootprintPoints(footprint);

        //Add the points to the footprint line
        for (int i = 0; i < footprintpoints.size(); i++) {

            FootprintPoint p = (FootprintPoint) footprintpoints.elementAt(i);

            // Points keep latitude and longitude as strings; they are parsed back to doubles here,
            // with altitude fixed at 0.
            getMainCanvas().addPointToFootprint(new Coordinates(Double.parseDouble(p.lat), Double.parseDouble(p.lon), 0), p.flags);

        }

        getMainCanvas().setCurrentFootprintName(footprint.name);

        return true;
        }
        catch (SecurityException ex) {
            return false;
        }
    }

    /**
     * Creates a footprint, copies the canvas' publishing and privacy settings and the given text
     * into it, makes it current and saves it. With no manager it still returns true, but only
     * shows the name with a "-disabled" suffix. It returns false if creation fails or a
     * SecurityException is thrown.
     */
    public boolean startNewFootprint(String footprintName, String description, String tags) {

        try {
    
        if (footprintManager != null) {
            syslog.println("TourismRadioMIDlit: Starting new footprint");
            FootprintEntry footprint = footprintManager.createNewFootprint(footprintName);

            if (footprint == null) {
                return false;
            }

            footprint.publishToFacebook = getMainCanvas().getPublishFootprintsToFacebook();
            footprint.publicity = getMainCanvas().getFootprintPrivacySetting();
            footprint.description = description;
            footprint.tags = tags;

            
            // Saving to the record store lets resumeLastfootprint pick this footprint up after a
            // restart.
            footprintManager.setCurrentFootprint(footprint, true); //true marks it as a new footprint
            getMainCanvas().setCurrentFootprintName(footprint.name);
            getMainCanvas().clearFootprintLine();

            rmsManager.saveCurrentFootprint(footprint);


        }
        else {
            getMainCanvas().setCurrentFootprintName(footprintName + "-disabled");
        }

        return true;
        }
        catch (SecurityException ex) {
            return false;
        }
    }

    public void footprintModeChanged(int mode) {
        getMainCanvas().footprintModeChanged(mode);
    }

    //Tells the main canvas to add a point to the footprint
    public void addPointToFootprint(Coordinates pos, byte flags) {
        getMainCanvas().addPointToFootprint(pos, flags);
    }


    /**
     * Does nothing when the comms object does not exist yet; the outcome arrives in
     * setUserStatusResult.
     */
    public void setUserStatus(String status, boolean publishOutside) {
        if (fentarelComms != null) {
            fentarelComms.asyncSetUserStatus(status, publishOutside, this);
            showPopupMessage("Setting your status", 2000, false);
        }
    }

    public void setUserStatusResult(boolean status, String userStatus) {
        if (status) {
            getMainCanvas().setUserStatus(userStatus);
            showPopupMessage("Updated your status", 1000, false);
        } else {
            showPopupMessage("Unable to set your status " + userStatus, 2000, true);
        }
    }

    public void setUserPositionUpdatePeriod(long period) {
        syslog.println("TourismRadioMIDlit: settingUserPositionPeriod: " + period);
        updatePeriod = period;
    }


    /**
     * A null location marks a request from the user, which uses the last known fix and shows
     * popups. Timed updates from setGPSPosition pass a real location and stay silent, even on
     * failure. Coordinates are turned into strings by concatenation before being sent.
     */
    public void setUserPosition(Location location, boolean publishOutside) {
        
        //if location is not set use last known position
        boolean userRequest = false;
        if (location == null) {
            userRequest = true;
            location = lastKnownLocation;
        }

        if(location != null && location.isValid()) {
            syslog.println("TourismRadioMIDlit: settingUserPosition");

            FootprintPoint p  = new FootprintPoint();
            p.lat = "" + location.getQualifiedCoordinates().getLatitude();
            p.lon = "" + location.getQualifiedCoordinates().getLongitude();
            
            fentarelComms.asyncSetUserPosition(p, publishOutside, this);

            if (userRequest) {
                showPopupMessage("Setting your position", 2000, false);
            }
        } else {
            if (userRequest) {
                showPopupMessage("No GPS fix. You may be indoors, underground or in a cave. Fentarel.com mobile needs a GPS fix.", 4000, true);
            }
        }
    }

    public void login(LoginData loginData) {

        System.out.println("Logging");

        fentarelComms.asyncLogin(loginData, this);

    }


    public void loginComplete(boolean status, String message){
        syslog.println("TourismRadioMidlet: loginComplete");
        getMainCanvas().loginComplete(status, message);
    }

    
    /**
     * Only a successful result restarts the update period that isTimeForUpdateUserPosition
     * measures.
     */
    public void setUserPositionResult(boolean status, String currentLocation) {
        syslog.println("TourismRadioMIDlet: setUserPositionResult (complete)");
        if (status == true) {
            lastUpdateTime = System.currentTimeMillis();
            syslog.println("Current location is: " + currentLocation);
            showPopupMessage("Updated your position", 1000, false);    
        } else {
            showPopupMessage("Unable to set your position " + currentLocation, 1000, true);
        }
    }


            public void register(String username, String firstname, String lastname, String emailAddress, String password, String confirmation, int countryID, String captcha, boolean acceptTaC) {
        fentarelComms.asyncRegister(username, firstname, lastname, emailAddress, password, confirmation, countryID, captcha, acceptTaC, this);
    }

    
    public void registerComplete(boolean status,  String errorMessage) {
        syslog.println("Register status: " + status);
        getMainCanvas().registerComplete(status, errorMessage);
    }


    public Location getLastKnownLocation(){
        return lastKnownLocation;
    }



    /**
     * A photo can be attached only to a footprint that already has a server id. With no current
     * footprint it returns silently; with a local-only footprint the canvas is told at once.
     * Otherwise the result comes back in photoSent or photoSentFailed.
     */
    public void sendPhotoToServer(String filename, String comment, int takenOn, Object sourcePopup) {

        FootprintEntry currentFootprintEntry = footprintManager.getCurrentFootprint();

        if ( currentFootprintEntry == null ) {
            return;
        }

        if ( !currentFootprintEntry.onServer ) {
            
            getMainCanvas().setSendingPhotoComplete(false, "Please wait until you have a GPS fix before trying to upload this photo", null, null, sourcePopup);
            
            return;        
        
        }

        fentarelComms.asyncSendPhotoToServer(filename, currentFootprintEntry.serverID ,takenOn, true, comment, currentFootprintEntry.publishToFacebook, this, sourcePopup);

    }

    /**
     * A null media image is treated as the footprint not yet being on the server.
     */
    public void photoSent(MediaImage mediaImage, FootprintPhoto footprintPhoto, Object sourcePopup) {

        if (mediaImage != null) {
            getMainCanvas().setSendingPhotoComplete(true, "Photo upload successful", mediaImage, footprintPhoto, sourcePopup);
        } else {
            getMainCanvas().setSendingPhotoComplete(false, "This photo's footprint isn't on the server yet. Please wait a couple of seconds (or for a GPS fix) before trying again", null, null, sourcePopup);
        }

    }

    public void photoSentFailed(Exception ex, String message, Object sourcePopup) {

        getMainCanvas().setSendingPhotoComplete(false, message, null, null, sourcePopup);

    }

    public void showPopupMessage(String message, int timeout, boolean isError){
        getMainCanvas().showPopupMessage(message, timeout, isError);
    }


    /**
     * Going offline disables timed position updates and changes the canvas' position update mode.
     * The map listener and the advert manager are removed before the canvas changes state and are
     * added back only when going online, so neither gets positions while offline.
     */
    public void setOnlineState(boolean state){

        if(!state){
            //stop user position updates
            setUserPositionUpdatePeriod(-1);
            getMainCanvas().setUserPositionUpdateMode(3);
        }

        
        GPSListener gpsL;
        gpsL = getMainCanvas().getMapLocationListener();
        if (gpsL != null){
            selmeVel.removePositionListener(gpsL);
        }

        selmeVel.removePositionListener(popUpAdvertManager);

        //call ui change
        getMainCanvas().setOnlineState(state);

        //add back the listeners
        if(state) {
            gpsL = getMainCanvas().getMapLocationListener();
            if (gpsL != null){
                selmeVel.addPositionListener(gpsL);
            }

            selmeVel.addPositionListener(popUpAdvertManager);
        }



    }


    /**
     * Both branches make the same request, so the friends list is fetched whether or not it is
     * loaded; the result lands in getFriendsResult.
     */
    public void asyncGetFriendsListFromServer(){

        //if the friends list is not initialised yet we need to create the obkect
        if(friendsMasterList == null) {
            fentarelComms.asyncGetFriendsFromServer( this);
        }
        else {//else we need to get the update from the server
            fentarelComms.asyncGetFriendsFromServer( this);
        }


    }

    /**
     * Runs after a successful login and starts the map. It then fires independent async requests
     * for friends, notifications, conversation headers and an update check, each answered through
     * its own callback here.
     */
    public void doPostLoginTasks() {
        getMainCanvas().initMap();

        //TODO this needs to become getUpdates()
        fentarelComms.asyncGetFriendsFromServer( this);
        fentarelComms.asyncGetNotifications(this);
        fentarelComms.asyncGetConversationHeaders(this);

        fentarelComms.asyncCheckForUpdates(Settings.getApplicationVersion(), this);

        // add the popup advert manager to the position updates.
        syslog.println("TourismRadioMIDlet: attaching the listener to the popup advert manager");
        selmeVel.removePositionListener(popUpAdvertManager); // setOnlineState(true) may have added it already
        selmeVel.addPositionListener(popUpAdvertManager);

    }


    public final Friend[] getMasterFriendsList(){
        return friendsMasterList;
    };


    /**
     * Linear search of the master list by user id; it returns null when the list is not loaded or
     * the id is absent.
     */
    public final Friend getFriendById(long userid){

        if(friendsMasterList == null) return null;

        //iterate through friends looking for correct one
        for(int i = 0; i < friendsMasterList.length; i++ ) {
            if(userid == friendsMasterList[i].userid) return friendsMasterList[i];
        }

        return null;

    }

    /**
     * The canvas is always given the master list, even when the request failed, together with the
     * status and message.
     */
    public void getFriendsResult(boolean status, Friend[] friends, String message) {

        //Set the friends list
        if (friendsMasterList != friends ) {
            friendsMasterList = friends;
        }

        getMainCanvas().setFriends(status, friendsMasterList, message);
    }


    /**
     * Called from the timer thread by SignalsTask; the answer comes back through processSignals.
     */
    public void getSignals() {

        if (getMainCanvas().getOnlineState()){

            if (fentarelComms.isLoggedIn()){
                fentarelComms.asyncGetSignals(this);
            }
        }
    }

    /**
     * Only successful replies are parsed; the message string carries the raw signal payload.
     */
    public void processSignals(boolean status, Object object, String message) {
        if (status) {
            signalsProcessor.processSignals(message);
        }
    }

    public void processNotifications(boolean status, Object object, String message){
        if (status) {
            signalsProcessor.processNotifications("Notifications", message);
        }
    }

    public void searchForFriends(String searchString) {
        fentarelComms.asyncSearchForFriends(searchString, this);
    }

    public void searchForFriendsComplete(boolean status, Friend[] friends, String message) {
        getMainCanvas().showFriendSearchResults(status, friends, message);
    }

    public void inviteFriend(int friendId) {
        fentarelComms.asyncInviteFriend(friendId, this);
    }

    public void inviteFriendResult(boolean status, String message){
        getMainCanvas().inviteFriendResult(status, message);
    }

    /**
     * Set by setCurrentFootprint before getFootprintPoints is called. Both the points result and
     * the images result are attached to whatever footprint this field holds when each callback
     * arrives, so it must not change while a fetch is running.
     */
    private FootprintEntry tempFootprintEntry = null;

    public void setCurrentFootprint(FootprintEntry fp) {
        tempFootprintEntry = fp;
    }

    public void getFootprintPoints(FootprintEntry footprint){
        fentarelComms.asyncGetFootprintPoints(footprint, this);
    }

    /**
     * A successful points fetch chains into an images fetch for the same footprint, so photos are
     * attached only after its points have been handed to the canvas.
     */
    public void getFootprintPointsResult(boolean status, FootprintPoint[] footprintPoints, String message){
        getMainCanvas().setFootprintPoints(status, tempFootprintEntry, footprintPoints, message);

        if (status) {
            fentarelComms.asyncGetFootprintImages(tempFootprintEntry, this);
        }
    }

    public void getFootprintImagesResult(boolean status, FootprintPhoto[] footprintPhotos, String message){

        if (status) {
            getMainCanvas().attachPhotosToFootprint(tempFootprintEntry, footprintPhotos);
        }

    }



    /**
     * Only recipients' user ids are sent; an empty recipient array gives an empty id array.
     */
    public void createConversation(Friend[] recipients, String subject, String message){
        //Create an array of recipient ids
        long[] ids = new long[recipients.length];
        for (int i = 0; i < recipients.length; i++ ) {
            ids[i] = recipients[i].userid;
        }

        fentarelComms.asyncCreateConversation(subject, message, ids, instance);
    }

    public void createConversationResult(boolean status, Conversation conversation, String message){

        getMainCanvas().createConversationResult(status, conversation, message);

    }

    
    public void getConversationHeaders(){
        fentarelComms.asyncGetConversationHeaders(this);
    }

    public void getConversationHeadersResult(boolean status, ConversationHeader[] conversationList, String message){
        syslog.println("TourismRadioMidlet: gotConversationsResult: " + status);
        getMainCanvas().getConversationHeadersResult(status, conversationList, message);
    }

    
    public void getConversation(ConversationHeader conversationHeader){
        fentarelComms.asyncGetConversation(conversationHeader, this);
    }

    /**
     * The conversation is marked as read on the server only after it has been fetched successfully
     * and passed to the canvas.
     */
    public void getConversationResult(boolean status, Conversation conversation, String message){
        getMainCanvas().getConversationResult(status, conversation, message);

        if (status) {
            syslog.println("TourismRadioMidlet: got conversation result: marking as read");
            fentarelComms.asyncMarkConversationAsRead(conversation, this);
        }
    }

    
    public void addToConversation(Conversation conv, String message) {
        fentarelComms.asyncAddToConversation(conv, message, this);
    }

    public void addToConversationResult(boolean status, String message){
        getMainCanvas().addToConversationResult(status, message);

        //TODO then get the conversation again.
    }

    public void createBreadCrumb(BreadCrumb bc, Object sourcePopup) {

        fentarelComms.asyncCreateBreadCrumb(bc, this, sourcePopup);
    }

    public void createdBreadCrumbResult(boolean status, BreadCrumb breadcrumb, String message, Object sourcePopup) {
        getMainCanvas().createdBreadCrumbResult(status, breadcrumb, message, sourcePopup);

    }


    /**
     * The full image is fetched on a new thread so the caller is not blocked by the network, and
     * the canvas receives the result on that thread.
     */
    public void getFullPhoto(final FootprintPhoto photo) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Image image = fentarelComms.getThumbnail(photo.mediaId, true);
                getMainCanvas().getFullPhotoResult(photo, image);
            }
        });
        t.start();
    }


    /**
     * OK treats the displayable as a TextBox and posts its text to the canvas' current
     * conversation. CANCEL posts nothing. Both return to the main canvas.
     */
    public void commandAction(Command c, Displayable d) {
        if( c.getCommandType() == Command.OK){

            TextBox tb = (TextBox) d;

            fentarelComms.asyncAddToConversation(getMainCanvas().getCurrentConversation(), tb.getString(), this);
            
        } else if (c.getCommandType() == Command.CANCEL) {

        }
        getDisplay().setCurrent(getMainCanvas());
    }

     /**
      * The package's folder is named after the file without its last five characters; for
      * tours/city.abcd the folder deleted is tours/city/. The code passed to both deletions is 1
      * when the package list should be reloaded and 2 when it should not.
      */
     public void deleteTrip(String tripFilename, boolean reloadPackageList) {

        syslog.println("TourismRadioMidlet: delete package: " + tripFilename);

        //delete the folder and files related to the package
        int code = 1;
        if(!reloadPackageList) code = 2;

        Utils.deleteFolder(tripFilename.substring(0, tripFilename.length() - 5) + "/", getMainCanvas(), code);
        
        //delete the trip file
        Utils.deleteFile(tripFilename, getMainCanvas(), code);

        
        
    }




    /**
     * Blocks the caller while another footprint upload is outstanding, then marks one as running
     * and sends the current footprint's unsent points and images. The busy flag is cleared only by
     * syncLocalFootprintComplete, so each call must be answered by that callback before the next
     * sync can start.
     */
    public void syncLocalFootprint() {

        getMainCanvas().showPopupMessage("Syncing local footprint", 2000, false);

        //add a lock so only one footprint is syncing at once
        synchronized(footprintSyncLock) {
            try {
                if (syncingFootprints) {
                    footprintSyncLock.wait();
                }
                syncingFootprints = true;
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        syslog.println("TourismRadioMidlet: before sync");

        FootprintEntry footprint = footprintManager.getCurrentFootprint();
        Vector points = footprintManager.getUnsentPoints(footprint);
        FootprintPhotoRecord[] images = ImageCapture.getUnsentImages(footprint);

        syslog.println("TourismRadioMidlet: found " + images.length + " images to attach to footprint");

        //Call method to send a serialised footprint to the server
        fentarelComms.asyncSendLocalFootprint(footprint, points, images, "Private", this);
                    
    }



    /**
     * Each pass waits for the previous upload's completion callback before sending the next, so
     * footprints go up one at a time. The closing popup appears once the last request has been
     * sent, not when its upload finishes. An empty array shows both popups and sends nothing.
     */
    public void syncLocalFootprints(FootprintEntry[] footprints) {

        //TODO: move this after checking for online state
        getMainCanvas().showPopupMessage("Syncing local footprints", 2000, false);

        //go through and sync all footprints
        for (int i = 0; i < footprints.length; i++) {

            //add a lock so only one footprint is syncing at once
            synchronized (footprintSyncLock) {
                try {
                    if (syncingFootprints) {
                        footprintSyncLock.wait();
                    }
                    syncingFootprints = true;
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            FootprintEntry footprint = footprints[i];

            Vector points = footprintManager.getUnsentPoints(footprint);
            FootprintPhotoRecord[] images = ImageCapture.getUnsentImages(footprint);

            //Call method to send a serialised footprint to the server
            fentarelComms.asyncSendLocalFootprint(footprint, points, images, "Private", this);

        }

        getMainCanvas().showPopupMessage("Syncing local complete", 2000, false);

    }


    /**
     * On success, a positive server id is written back into the footprint file, and each returned
     * photo has its server media id recorded against its .jpg file. A NullPointerException during
     * this work is logged and swallowed. The busy flag is cleared whatever the status, so a failed
     * upload does not block later syncs.
     */
    public void syncLocalFootprintComplete(boolean status, FootprintEntry footprint, MediaImage[] photos, String message) {

        syslog.println("inside syncLocalFootprintComplete");
        syslog.println("inside syncLocalFootprintComplete status" + status);
        try {
            
            

        if (status){

            syslog.println("inside syncLocalFootprintComplete footprint started");
            //update footprint file
            if (footprint.serverID > 0){

                //Pause the footprint manager while the footprint file is updated
                footprintManager.disable();
                // The footprint manager is disabled for the duration of the file rewrite and
                // re-enabled straight after, unless the user had stopped it.
                FootprintEntry.updateFootprintFileServerID(footprint);
                if (footprintManagerEnabled) footprintManager.enable();

            }

            syslog.println("inside syncLocalFootprintComplete image started");
            //process the photos

            if (photos != null) {
                syslog.println("inside syncLocalFootprintComplete: photos.length");
                for (int i = 0; i < photos.length; i++ ) {
                    syslog.println("inside syncLocalFootprintComplete: photos.length" + photos.length);

                    if (photos[i] != null) {
                        syslog.println("photos[i] != null");
                        // The returned file name has no extension, so ".jpg" is added to match the
                        // stored image file.
                        ImageCapture.updateFootprintImageList(footprint, photos[i].fileName + ".jpg", photos[i].mediaId);
                    }
                    syslog.println("inside syncLocalFootprintComplete: updateFootprintImageList" + i);


                }

            }

        }

        } catch (NullPointerException ex) {
            syslog.println(""+ex);
        }

        syslog.println("TourismRadioMidlet: syncLocalFootprintComplete");

        // notify wakes a single waiting sync, which matches the one-upload-at-a-time rule.
        synchronized(footprintSyncLock) {
            syncingFootprints = false;
            footprintSyncLock.notify();
        }
    }

    public FootprintEntry[] getLocalFootprints() {
        return footprintManager.getLocalFootprints();
    }

    public final FootprintEntry getCurrentFootprintEntry() {
        return footprintManager.getCurrentFootprint();
    }

    /**
     * The update prompt appears only when the check succeeded and returned update details.
     */
    public void updateAvailableResult(boolean status,  ApplicationUpdate appUpdate, String message) {

        if(status && appUpdate != null) {
            getMainCanvas().showUpdateAvailable(appUpdate);
        }

    }

    public boolean getOnlineState(){
        return getMainCanvas().getOnlineState();
    }

    /**
     * doStartUpTasks returns a user record when login succeeds. A record leads to the post-login
     * tasks, and null switches the application to offline mode.
     */
    public void tryLogin(){
        
        UserRecord ur = fentarelComms.doStartUpTasks(getMainCanvas());

        if(ur != null){
            //This is where the map gets started (the canvas)
            doPostLoginTasks();

            

        }else{
            setOnlineState(false);
        }


    }

    public void showLoggedOutPopUp() {
    }

}
