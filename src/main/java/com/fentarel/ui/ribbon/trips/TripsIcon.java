/*
 * Keeps the playback and package state for the guides ribbon icon and forwards changes to its
 * TripsForm. As a PackageOpenListener it switches to playback mode when a package opens
 * successfully. As a GPSListener it passes each position to the form, so list items can be enabled
 * by location. The fields outlive the form, which is created in initialise and dropped in dispose,
 * and a new form builds its playback layout from getPackageName, getCurrentlyPlayingName and
 * isInPackageMode.
 */
package com.fentarel.ui.ribbon.trips;

import SelmeVel.data.PackageOpenListener;
import SelmeVel.location.GPSListener;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;

import java.util.Vector;

import javax.microedition.location.Location;

public class TripsIcon extends RibbonIcon implements PackageOpenListener, GPSListener {
    
    private String currentlyPlayingName = "";
    private String currentPackageName = "";
    private int itemCount = 0;
    private TripsForm form = null;
    private boolean formInPackageMode = true;
    private boolean showPOIsOnMap = false;
    // 0 while something is playing, 1 otherwise
    private int playbackMode = 1;
    private Location lastLocation = null;
    
    public TripsIcon(Ribbon parent) {
        super(parent, "Guides");
    }
    
    public void initialise() {
        form = new TripsForm(this);
        setForm(form);
        super.initialise(UIConstants.activeTrips, UIConstants.offlineTrips);
    }
    
    public void dispose() {
        super.dispose();
        form = null;
    }
    

    /**
     * Dereferences form without a check, so this method, the mode switches,
     * setCurrentlyPlayingText and setPlaybackMode may only be called between initialise and
     * dispose.
     */
    public void setAvailableTrips(Vector trips) {
        form.setAvailableTrips(trips);
    }

    public void changeToPlaybackMode() {
        formInPackageMode = false;
        form.changeToPlaybackMode();
    }

    public void changeToPackageMode() {
        formInPackageMode = true;
        form.changeToPackageMode();
    }

    public void setCurrentlyPlayingText(String message) {
        currentlyPlayingName = message;
        form.setCurrentlyPlayingText(message);
        // An empty message sets playbackMode to 1 and any other message sets it to 0, matching the
        // form's placeholder and button handling.
        if (message.length() == 0)
            playbackMode = 1;
        else
            playbackMode = 0;
        System.out.println("TripsIcon: setPlaybackMode to: "+playbackMode);
    }
    
    public void setPlaybackMode(int mode){
        playbackMode = mode;
        System.out.println("TripsIcon: setPlaybackMode to: "+playbackMode);
        
        // Modes other than 0 and 1 are stored but change no button.
        if (mode == 0){
            form.showPauseButton();
        }
        else if (mode == 1){
            form.showPlayButton();
        }
    }

    /**
     * Only a successful open switches to playback. A failed open leaves everything unchanged. A closed
     * form is disposed, and builds playback mode from these fields when it opens again.
     */
    public void packageOpened(boolean status, String packageName, int itemCount) {
        if (status) {
            formInPackageMode = false;
            // The form is changed only while the icon is open, but the fields below are updated
            // either way.
            if (getOpenState() == OPEN) {
                form.changeToPlaybackMode();
                form.setPackageName(packageName + " (" + itemCount + " items)");
                form.setItemCount(itemCount);
            }
            currentPackageName = packageName;
            this.itemCount = itemCount;
        }
    }

    public String getPackageName() {
        // For example, a package "Old Town" with 12 items gives "Old Town (12 items)". Before any
        // package has opened, it gives " (0 items)".
        return currentPackageName + " (" + itemCount + " items)";
    }

    public String getCurrentlyPlayingName() {
        return currentlyPlayingName;
    }

    public boolean isInPackageMode() {
        return formInPackageMode;
    }

    public boolean showPOIs() {
        return showPOIsOnMap;
    }

    public void showPOIs(boolean mode) {
        showPOIsOnMap = mode;
    }
    
    public int getPlaybackMode(){
        return this.playbackMode;
    }
    
    public void setGPSPosition(Location location){
        // Only valid fixes are remembered, but the form receives every location, valid or not.
        if (location.isValid()){
            lastLocation = location;
        }
        
        if (form != null)
            form.setCurrentLocation(location);
    }
    public void providerStateChanged(int newState){
    }
}
