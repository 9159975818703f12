/*
 * Builds the guides ribbon form in one of two layouts, chosen from TripsIcon. Package mode shows a
 * list of trips with menu and close buttons. Playback mode shows the package name, the now-playing
 * text, an image and a PlayerPanel. initialise picks the layout from parent.isInPackageMode, and
 * each change method removes and disposes one layout's elements before building the other, so each
 * must be called only while the opposite layout is showing. The trip list is filled from a
 * background thread through the synchronized setAvailableTrips, and location updates enable the
 * list items whose area contains the current position.
 */
package com.fentarel.ui.ribbon.trips;

import Syslog.syslog;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.data.PackageListItem;
import SelmeVel.data.PackagePair;

import com.fentarel.ui.Event;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.CheckBox;
import com.fentarel.ui.formelements.ImageElement;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.PlayerPanel;
import com.fentarel.ui.ribbon.RibbonForm;
import com.fentarel.ui.ribbon.RibbonHelpForm;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.location.Location;

public class TripsForm extends RibbonForm {
       
    private ListBox listbox;
    private Label playbackText = null;
    private Label playbackLabel = null;
    private boolean populated = false;
    /**
     * Self reference, captured by the background thread that loads the trips.
     */
    private TripsForm instance;
    private Button backButton = null;
    private Button skipButton = null;
    private Button stopButton = null;
    private Button pauseButton = null;
    private Label packageNameText = null;
    private Label packageNameLabel = null;
    private CheckBox showPOIsCheckBox = null;
    private Button closeButton = null;
    private Button helpButton = null;
    private TripsIcon parent;
    /**
     * Placeholder shown when nothing is playing at the current location.
     */
    private final String defaultCurrentlyPlayingText = "(No information at this location)";
    private ImageElement finger;
    PlayerPanel playerPanel = null;
    
    public TripsForm(TripsIcon iconOwner) {
        super(iconOwner);
        instance = this;
        parent = iconOwner;
        formPaddingWidth = 0;
    }
    
    public void initialise() {
        super.initialise();
        System.out.println("Trips Init");
       
        // The help form covers the whole form: it is placed at the origin, stretched across the
        // width and given the form's height.
        helpForm = new RibbonHelpForm(this, "GUIDES",false);
        helpForm.initialise();
        helpForm.setPosition(0, 0);
        helpForm.setStretchHorizontally(true);
        helpForm.setSize(-1, getHeight());
        
        if (parent.isInPackageMode()) {
            initPackageMode();
        } else {
            initPlaybackMode();
        }
    }
    
    public void dispose() {
        if (showPOIsCheckBox != null)
            parent.showPOIs(showPOIsCheckBox.getState());
        
        super.dispose();
        showPOIsCheckBox = null;
    }

    private void initPackageMode() {
        this.listbox = new ListBox(this, Event.TRIPS_LISTBOX);
        this.listbox.initialise();
        this.listbox.setStretchHorizontally(true);
        this.listbox.setEmptyString("Go to www.audioguides.example to download over 100 FREE Audio Guides from around the world.");
        this.listbox.setSize(-1, 220);
        this.listbox.setPosition(0, 0);
        
        addFormElement(listbox, true);

        helpButton = new Button(this, Event.TRIPS_MENU_BUTTON, "", "Menu");
        helpButton.initialise();
        // Both buttons use offsets of their own size plus 2, measured with setFromRight and
        // setFromBottom, and both start hidden.
        helpButton.setPosition(2, helpButton.getHeight() + 2);
        helpButton.setFromRight(false);
        helpButton.setFromBottom(true);
        helpButton.setType(1);
        helpButton.setVisibility(false);
        addFormElement(helpButton, false);
        closeButton = new Button(this, Event.FORM_CLOSE_BUTTON, "", "Close");
        closeButton.initialise();
        closeButton.setPosition(closeButton.getWidth() + 2, closeButton.getHeight() + 2);
        closeButton.setFromRight(true);
        closeButton.setFromBottom(true);
        closeButton.setType(2);
        closeButton.setVisibility(false);
        addFormElement(closeButton, false);

        // Reserves the close button's height plus 4 below the list, keeping the list clear of the
        // bottom buttons.
        listbox.setLowerY(closeButton.getHeight() + 4);

        // Load the available trips in the background
        final TripsForm tf = instance;
        // Trips are fetched off the caller's thread, so initialise returns before the list is
        // filled. The list shows its empty string until setAvailableTrips runs, and repaint then
        // redraws it.
        Thread th = new Thread() {

            public void run() {
                tf.setAvailableTrips(TourismRadioMIDlit.instance.getAvailableTrips());
                tf.repaint();
            }
        };
        th.start();
    }

    private void initPlaybackMode() {
        syslog.println("initPlaybackMode()");

        // Add the package name
        packageNameLabel = new Label(this, parent.getPackageName());
        packageNameLabel.initialise();
        packageNameLabel.setPosition(45, 30);
        addFormElement(packageNameLabel, false);
        
        // "Now Playing:" label
        playbackText = new Label(this, "Now Playing:", 10526880);
        playbackText.initialise();
        playbackText.setPosition(5, 0);
        addFormElement(playbackText, false);
        
        // Add the currently playing text
        String curplaying = parent.getCurrentlyPlayingName();
        // An empty name means nothing is playing, so the placeholder is shown instead.
        if (curplaying.length() == 0) {
            curplaying = defaultCurrentlyPlayingText;
        }
        playbackLabel = new Label(this, curplaying);
        playbackLabel.initialise();
        playbackLabel.setPosition(45, 45);
        addFormElement(playbackLabel, false);

        if (parent.getCurrentlyPlayingName().length() > 0) {
        }
        if (parent.getPlaybackMode() == 0){
        }
                
        helpButton = new Button(this, Event.TRIPS_PLAYER_MENU_BUTTON, "", "Help");
        helpButton.initialise();
        helpButton.setVisibility(false);
        helpButton.setType(1);
        addFormElement(helpButton, true);
        
        closeButton = new Button(this, Event.TRIPS_STOP_BUTTON, "", "Close");
        closeButton.initialise();
        closeButton.setVisibility(false);
        closeButton.setType(2);
        addFormElement(closeButton, true);
        
        try {
            // If the image resource cannot be loaded, a blank 45 by 45 image takes its place so
            // the layout stays the same.
            finger = new ImageElement(this, Image.createImage("/res/finger.png"));
        } catch (IOException ex) {
            finger = new ImageElement(this, Image.createImage(45, 45));
        }
        finger.initialise();
        finger.setPosition(5, 25);
        addFormElement(finger, false);
        playerPanel = new PlayerPanel(this, Event.PLAYER_PANEL_BUTTONS);
        playerPanel.initialise();
        // The panel's offsets are half the form's width plus half its own width, and half the
        // form's height, measured with setFromRight and setFromBottom.
        playerPanel.setPosition(getWidth()/2 + playerPanel.getWidth()/2, getHeight()/2);
        playerPanel.setFromRight(true);
        playerPanel.setFromBottom(true);
        addFormElement(playerPanel, true);
    }

    /**
     * Synchronized because it runs on the loading thread started by initPackageMode and can also
     * be called through TripsIcon. The list is cleared first, so a repeat call replaces the items
     * rather than duplicating them. Every element of trips must be a PackagePair, and a null
     * vector leaves the list empty.
     */
    synchronized public void setAvailableTrips(Vector trips) {
        syslog.println("public void setAvailableTrips(Vector trips)");
        
        if (listbox != null)
            listbox.clear();
        else {
            // In playback mode there is no list to fill; package mode loads the list again.
            System.out.println("listbox == null");
            return;
        }

        if (trips != null) {
            for (int i = 0; i < trips.size(); i++) {
                PackagePair pair = (PackagePair)trips.elementAt(i);
                syslog.println("add trinps to list = " + trips.elementAt(i).toString());
                listbox.addItem((new PackageListItem(pair)));
            }
        } else {
            syslog.println("tripslist is null!!!!");
        }
    }

    /**
     * Package mode must be showing, because closeButton and listbox are dereferenced here.
     * populated is reset so that the next switch back to package mode requests the trip list
     * again.
     */
    public void changeToPlaybackMode() {
        syslog.println("changeToPlaybackMode()");
        removeFormElement(helpButton);
        removeFormElement(closeButton);
        closeButton.dispose();
        closeButton = null;
        
        listbox.clear();
        this.populated = false;
        removeFormElement(listbox);
        listbox.dispose();
        listbox = null;
        initPlaybackMode();
    }

    /**
     * Playback mode must be showing, because every playback element is dereferenced and disposed
     * here before the package layout is rebuilt.
     */
    public void changeToPackageMode() {
               
        removeFormElement(finger);
        removeFormElement(helpButton);
        removeFormElement(closeButton);
        closeButton.dispose();
        closeButton = null;
        removeFormElement(playerPanel);
        playerPanel.dispose();
        playerPanel = null;
        
        removeFormElement(packageNameLabel);
        packageNameLabel.dispose();
        packageNameLabel = null;
        removeFormElement(playbackText);
        playbackText.dispose();
        playbackText = null;
        removeFormElement(playbackLabel);
        playbackLabel.dispose();
        playbackLabel = null;
        initPackageMode();
        
        // The runnable's run is called directly, so the listener receives event 2 on this thread
        // before populated is set. After that, no further request is made until
        // changeToPlaybackMode resets the flag.
        if (!populated && parent.isInPackageMode()) {
            // get list of trips
            Thread t = new Thread(new Runnable() {
                
                public void run() {
                    
                    getEventListener().eventOccurred(2, null, null);
                }
            });
            t.run();
            populated = true;
        }
        
        
    }

    /**
     * The label first receives the message. If the message is empty, the label is then overwritten
     * with the placeholder. The same empty check decides whether the player buttons are disabled
     * showing Play or enabled showing Pause.
     */
    public void setCurrentlyPlayingText(String message) {
        if (playbackLabel != null)
            playbackLabel.setText(message);
        if (message.length() == 0) {
            if (playbackLabel != null)
                playbackLabel.setText("(No information at this location)");
            if (pauseButton != null){
                pauseButton.disable();
                pauseButton.setText("Play");
            }
            if (skipButton != null)
                skipButton.disable();
            if (backButton != null)
                backButton.disable();
        } else {
            
            if (pauseButton != null){
                pauseButton.enable();
                pauseButton.setText("Pause");
            }
            if (skipButton != null)
                skipButton.enable();
        }
    }

    /**
     * Valid only in playback mode, because packageNameLabel is null in package mode.
     */
    public void setPackageName(String name) {
        packageNameLabel.setText(name);
    }

    public void setItemCount(int count) {
    }
    
    public void showPauseButton(){
        if (pauseButton != null){
            pauseButton.setText("Pause");
        }
    }
    
    public void showPlayButton(){
        if (pauseButton != null){
            pauseButton.setText("Play");
        }
    }
    
    
    public ListBox getListbox() {
        return listbox;
    }
    
    /**
     * Enables each list item whose area contains the location's coordinates and disables the rest.
     * Items are cast to PackageListItem, which holds for everything setAvailableTrips adds.
     * location must not be null while the list exists.
     */
    public void setCurrentLocation(Location location){
        if (listbox != null){
            for (int i=0; i<listbox.getItemCount(); i++){
                PackageListItem item = (PackageListItem)listbox.getElementAt(i);
                
                if (item.contains(location.getQualifiedCoordinates())){
                    item.enable(true);
                }
                else item.enable(false);
            }
        }
    }
}
