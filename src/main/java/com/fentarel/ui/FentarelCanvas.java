/*
 * Draws the application's single full-screen canvas and routes every key, pointer and widget event
 * to whichever layer is on top. paint draws the layers from the bottom up: the map or plain
 * background, the overlay status icons, the header, the status element, the ribbon, the active
 * popup, the transient message popup, the menu, the submenu and finally any advert. Key handlers
 * offer each event to those layers from the top down, and eventOccurred dispatches widget events
 * by element id, handing network, GPS, trip and footprint work to the midlet, which reports back
 * through the public result methods that update popups and the map. Each layer has its own lock,
 * and popUp with previousPopup forms a one-level popup stack. The constructor must be followed by
 * initialise, and input is ignored until that thread sets canvasInitialised.
 */
package com.fentarel.ui;

import Syslog.syslog;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.data.DataManager;
import SelmeVel.data.PackagePair;
import SelmeVel.dto.Advert;
import SelmeVel.dto.BreadCrumb;
import SelmeVel.dto.Conversation;
import SelmeVel.dto.ConversationHeader;
import SelmeVel.dto.FootprintPhoto;
import SelmeVel.dto.Friend;
import SelmeVel.dto.MediaImage;
import SelmeVel.dto.Notification;
import SelmeVel.footprint.FootprintEntry;
import SelmeVel.footprint.FootprintPoint;
import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.location.GPSListener;
import SelmeVel.media.ImageCapture;
import SelmeVel.media.ImagePair;
import SelmeVel.net.ApplicationUpdate;
import SelmeVel.net.Exceptions.FentarelServerException;
import SelmeVel.net.Exceptions.UserChangedException;
import SelmeVel.net.login.LoginData;
import SelmeVel.util.DeleteListener;
import SelmeVel.util.Utils;

import com.fentarel.ui.formelements.FormElement;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.menu.BreadcrumbMenu;
import com.fentarel.ui.menu.ConversationFormMenu;
import com.fentarel.ui.menu.CurrentFootprintSubmenu;
import com.fentarel.ui.menu.FootprintsMenu;
import com.fentarel.ui.menu.FriendsMenu;
import com.fentarel.ui.menu.FriendsPopUpMenu;
import com.fentarel.ui.menu.FriendsShowSubmenu;
import com.fentarel.ui.menu.InboxMenu;
import com.fentarel.ui.menu.MenuPopUp;
import com.fentarel.ui.menu.NewFootprintSubmenu;
import com.fentarel.ui.menu.NotificationsMenu;
import com.fentarel.ui.menu.OptionsSubmenu;
import com.fentarel.ui.menu.ResumeFootprintsSubmenu;
import com.fentarel.ui.menu.SettingsMenu;
import com.fentarel.ui.menu.Submenu;
import com.fentarel.ui.menu.TripsMenu;
import com.fentarel.ui.menu.TripsPlayerMenu;
import com.fentarel.ui.overlayicons.ConnectedOverlayIcon;
import com.fentarel.ui.overlayicons.FootprintOverlayIcon;
import com.fentarel.ui.overlayicons.GPSOverlayIcon;
import com.fentarel.ui.overlayicons.OverLayIcon;
import com.fentarel.ui.popups.AboutPopUp;
import com.fentarel.ui.popups.ChangeOnlineModeForm;
import com.fentarel.ui.popups.ConversationForm;
import com.fentarel.ui.popups.CreateBreadCrumbPopup;
import com.fentarel.ui.popups.CreateConversationPopup;
import com.fentarel.ui.popups.DeleteTripPopup;
import com.fentarel.ui.popups.ErrorPopup;
import com.fentarel.ui.popups.ExitForm;
import com.fentarel.ui.popups.FirstBootForm;
import com.fentarel.ui.popups.FootprintSyncMessagePopup;
import com.fentarel.ui.popups.FootprintsListPopup;
import com.fentarel.ui.popups.FriendDetailPopUpForm;
import com.fentarel.ui.popups.FriendFootprintForm;
import com.fentarel.ui.popups.FriendsBreadcrumbListPopup;
import com.fentarel.ui.popups.FriendsFootprintListPopup;
import com.fentarel.ui.popups.InviteFriendForm;
import com.fentarel.ui.popups.LoadingPopUp;
import com.fentarel.ui.popups.LoginForm;
import com.fentarel.ui.popups.NewFootprintPopup;
import com.fentarel.ui.popups.NewVersionAvailablePopup;
import com.fentarel.ui.popups.PhotoPopupForm;
import com.fentarel.ui.popups.PopUpForm;
import com.fentarel.ui.popups.RegisterForm;
import com.fentarel.ui.popups.SearchFriendsPopUp;
import com.fentarel.ui.popups.SelectFriendPopup;
import com.fentarel.ui.popups.UploadPhotoForm;
import com.fentarel.ui.popups.ViewBreadcrumbPopup;
import com.fentarel.ui.ribbon.footprints.FootprintsIcon;
import com.fentarel.ui.ribbon.friends.FriendsIcon;
import com.fentarel.ui.ribbon.notifications.NotificationsIcon;
import com.fentarel.ui.ribbon.trips.TripsForm;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;

public class FentarelCanvas extends Canvas implements UIEventListener, DeleteListener {

    /**
     * Owning MIDlet; every login, trip, footprint, friend and messaging operation is delegated to
     * it, and it calls this canvas back through the public result methods further down.
     */
    private TourismRadioMIDlit midlet = null;
    /**
     * Static handle set in the constructor, so the runnable in initialise and other code can reach
     * the canvas before any element holds a reference to it.
     */
    public static FentarelCanvas instance = null;
    private Header header = null;
    private FentarelRibbon ribbon = null;
    private FentarelBackground background = null;
    private SetLocationElement setLocationElement = null;
    private OverLayIcon loggedInOverlayIcon = null;
    private OverLayIcon gpsStatusOverlayIcon = null;
    private OverLayIcon footprintStatusOverlayIcon = null;
    /**
     * Written only by setGPSState once the canvas is initialised; starting a trip, creating a
     * breadcrumb, saving a breadcrumb and centring on the user are all refused while it is false.
     */
    private boolean gotGPSFix = false;
    /**
     * Pointer coordinates updated by the press and drag handlers, with y clamped so it is never
     * above the ribbon's top edge; drawPointer is the only reader.
     */
    private int pointerXPosition;
    private int pointerYPosition;
    /**
     * The single active popup form, painted above the map and given keys before the ribbon; most
     * writers hold popupLock, and opening a popup on top of another usually saves the old one in
     * previousPopup.
     */
    private PopUpForm popUp = null;
    private boolean userLoggedIn = false;
    private boolean closing = false;
    private boolean canvasInitialised = false;
    /**
     * Element that receives keys when no submenu, menu or popup is open; the code sets it to
     * ribbon, background (map mode) or setLocationElement (status editing).
     */
    private ScreenElement highlightedItem = null;
    /**
     * Monitor that the modal login methods wait on and that the login, cancel and offline handlers
     * notify; where both are taken it is entered before popupLock.
     */
    private final Object modalPopUpLock = new Object();
    private final Object popupLock = new Object();
    private final Object menuLock = new Object();
    private final Object imageCapturerLock = new Object();
    /**
     * True while a thread is blocked inside modalGetLoginDetails or sendLoginDetails; it tells the
     * login button handlers to wake that thread instead of calling midlet.login or going offline
     * themselves.
     */
    private boolean inModal = false;
    /**
     * Credentials collected by the login button handler, or null after cancel or offline; the
     * waiting modal method returns whatever this holds when it wakes.
     */
    private LoginData loginData = null;
    /**
     * Transient message or loading popup drawn above popUp; guarded by errorLock and cleared by
     * its timer, by hideLoadingMessage or by a key press that it allows to dismiss it.
     */
    ErrorPopup errorPopup = null;
    final Object errorLock = new Object();
    final Object advertLock = new Object();
    private final Object backgroundLock = new Object();
    /**
     * When non-null the advert is painted over everything and takes every key press and release:
     * the left softkey follows its link and the right softkey dismisses it.
     */
    Advert advert = null;
    /**
     * Only one timer is kept, so a newer message cancels the timer of the older one and only the
     * newest timeout clears errorPopup.
     */
    private Timer errorMessageTimer = null;
    private Timer advertMessageTimer = null;
    private Image splashScreenImage = null;
    /**
     * One-level stack slot: pushing a popup stores the current one here and closing restores it,
     * so a second push overwrites the first saved popup.
     */
    private PopUpForm previousPopup = null;
    private boolean imageCapturerOpen = false;
    private boolean onlineMode = true;
    /**
     * Publicity picked in the breadcrumb list before the camera opens; showCreateBreadCrumbForm
     * passes it to the new breadcrumb form.
     */
    private String breadcrumbPublicity = "FriendsOnly";
    private MenuPopUp menu = null;
    private Submenu submenu = null;
    /**
     * Footprint privacy index, 0, 1 or 2, mapped to the strings Private, FriendsOnly and Public by
     * getFootprintPrivacySetting.
     */
    private int privacySetting;
    /**
     * Canvas copy of the midlet's footprint mode, 0 meaning no footprint is running; it is passed
     * to the footprint menus, and a new footprint is refused while it is above 0.
     */
    private int footprintMode = 0;
    private boolean isPathShown = false;
    private Object submenuLock = new Object();
    private String friendsSearchString = null;
    private Friend selectedFriend = null;
    private ConversationHeader currentConversatonHeader = null;
    Notification notification = null;
    boolean isLoginShown = false;
    /**
     * While true the ribbon is hidden, the background holds the keys and the left softkey returns
     * to normal mode.
     */
    boolean isMapMode = false;
    private Object currentBreadCrumb;
    /**
     * False from construction until allowUserInteraction; while it is false and the canvas is
     * online, the new-footprint menu shows a loading message instead of opening.
     */
    private boolean isUserAllowedToWork = true;
    private LoadingPopUp LoadPopUp = null;
    private boolean showPOIs = false;
    /**
     * Mode chosen when a new-footprint popup is opened; it is applied to the midlet and to
     * footprintMode only after startNewFootprint succeeds.
     */
    private int footprintModeTmp = 0;
    /**
     * Kept so that the map background rebuilt by setOnlineState receives the same data manager as
     * the original one.
     */
    DataManager dataManager;

    /**
     * Builds header, ribbon and a map background synchronously, stacking ribbon and background
     * directly under the header; the slower per-element initialise calls are left to initialise so
     * this returns quickly.
     */
    public FentarelCanvas(TourismRadioMIDlit controlEventListener) {
        midlet = controlEventListener;
        // Published before the children are built so that code reached from them can already use
        // FentarelCanvas.instance.
        instance = this;
        setFullScreenMode(true);
        
        // Stays false until allowUserInteraction is called, which gates the new-footprint submenu
        // while the map is loading.
        isUserAllowedToWork = false;
        
        header = new Header(this);
        ribbon = new FentarelRibbon(this);
        ribbon.setTooltipListener(header);
        ribbon.setPosition(0, header.getHeight());

        synchronized (backgroundLock) {
            // Starts online with a map background; setOnlineState later swaps it for a plain
            // background when network activity is turned off.
            background = new MapBackground(this);
            onlineMode = true;
            background.setPosition(0, header.getHeight());
        }
        // The pointer starts at the centre of the screen until the first press or drag moves it.
        pointerXPosition = this.getWidth() / 2;
        pointerYPosition = this.getHeight() / 2;
        ribbon.setDrawMode(ScreenElement.HIGHLIGHTED);

        // paint shows this image until canvasInitialised is true; if loading fails the field stays
        // null and paint draws only the grey fill.
        try {
            splashScreenImage = javax.microedition.lcdui.Image.createImage("/res/splashscreen.png");
        } catch (IOException ex) {
        }
    }

    /**
     * Lifts the isUserAllowedToWork gate so the new-footprint submenu can open while online.
     */
    public void allowUserInteraction() {
        isUserAllowedToWork = true;
    }

    /**
     * Runs element initialisation on a separate thread so the caller is not blocked; paint keeps
     * showing the splash image meanwhile. The status element sits below header and ribbon, and the
     * three overlay icons are laid out left to right at x = 5, then 5 + 2 + first width, then 5 +
     * 4 + both widths. With icons 20 pixels wide, for example, they land at 5, 27 and 49.
     */
    public void initialise() {
        Thread t = new Thread(new Runnable() {

            public void run() {

                header.initialise();
                ribbon.initialise();

                synchronized (backgroundLock) {
                    background.initialise();
                }
                // Created here rather than in the constructor, so it is null until this thread
                // reaches this line; setUsername and setUserStatus check for that.
                setLocationElement = new SetLocationElement(FentarelCanvas.instance);

                setLocationElement.setPosition(0, header.getHeight() + ribbon.getHeight());
                setLocationElement.initialise();

                // The ribbon gets keys first once initialisation completes.
                highlightedItem = ribbon;
                loggedInOverlayIcon = new ConnectedOverlayIcon(instance);
                loggedInOverlayIcon.initialise();
                // Vertical position is the icon height plus 30, so an icon 16 pixels high is
                // placed at y = 46.
                loggedInOverlayIcon.setPosition(5, loggedInOverlayIcon.getHeight() + 5 + 25);

                gpsStatusOverlayIcon = new GPSOverlayIcon(instance);
                gpsStatusOverlayIcon.initialise();
                gpsStatusOverlayIcon.setPosition(5 + 2 + loggedInOverlayIcon.getWidth(), gpsStatusOverlayIcon.getHeight() + 5 + 25);


                footprintStatusOverlayIcon = new FootprintOverlayIcon(instance);
                footprintStatusOverlayIcon.initialise();
                footprintStatusOverlayIcon.setPosition(5 + 4 + loggedInOverlayIcon.getWidth() + gpsStatusOverlayIcon.getWidth(), gpsStatusOverlayIcon.getHeight() + 5 + 25);
                // footprintModeChanged later feeds the footprint mode straight in as the state, so
                // state 0 matches mode 0, no footprint running.
                footprintStatusOverlayIcon.setState(0);

                // Set only after every element used by paint and the input handlers exists,
                // because those methods dereference them as soon as this flag is true; the midlet
                // is started after that.
                canvasInitialised = true;
                midlet.startMIDlet();
            }
        });
        t.start();
    }

    /**
     * Synchronized on the canvas, the same monitor as paint and eventOccurred, so it cannot run in
     * the middle of a paint or an event dispatch. Setting closing first and requesting a repaint
     * makes the next paint draw only the plain fill. If disposal runs before initialise has
     * created setLocationElement, the NullPointerException is caught and printed and the remaining
     * fields keep their values.
     */
    public synchronized void dispose() {
        closing = true;

        repaint();

        try {
            System.out.println("FentarelCanvas: disposing header");
            header.dispose();
            System.out.println("FentarelCanvas: disposing ribbon");
            ribbon.dispose();
            System.out.println("FentarelCanvas: disposing background");
            synchronized (backgroundLock) {
                background.dispose();
                background = null;
            }
            System.out.println("FentarelCanvas: disposing setLocationElement");
            setLocationElement.dispose();

            header = null;
            ribbon = null;
            setLocationElement = null;
            menu = null;
            submenu = null;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        System.out.println("FentarelCanvas: Disposed");
    }

    /**
     * Picks the softkey labels by priority (open menu, open ribbon, map mode, default), then
     * paints the layers from the bottom up so later ones cover earlier ones. Each overlay layer is
     * read under its own lock so a background thread cannot swap it mid-draw. Before
     * initialisation only the grey fill, the splash image and any advert are drawn.
     */
    protected synchronized void paint(Graphics g) {

        // When we're closing just fill the canvas with a plain colour

        if (closing) {
            g.setColor(0xFFFF55);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            return;
        }

        // While the camera canvas is shown this canvas is not current, so painting is skipped
        // until photoTaken or cameraClosed clears the flag.
        synchronized (imageCapturerLock) {
            // If the image capturer is opened then do nothing
            if (imageCapturerOpen) {
                System.out.println("FentarelCanvas: painting with imageCapturerOpen");
                return;
            }
        }

        if (menu != null) {
            background.setMenuSKLabels();
        } else if (ribbon != null && ribbon.isOpen()) {
            background.setRibbonSKLabels();
        } else if (isMapMode) {
            background.setMapModeLabels();
        } else {
            background.setDefaultLabels();
        }
        g.setColor(0xEEEEEE);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        if (canvasInitialised == true) {

            // The ribbon is drawn highlighted during this pass and reset to NORMAL once it has
            // been painted.
            ribbon.setDrawMode(ScreenElement.HIGHLIGHTED);
            highlightedItem.setDrawMode(ScreenElement.HIGHLIGHTED);

            // Tells the background through a static flag whether the ribbon is open over it; the
            // flag is put back to true right after the background is painted.
            if (!ribbon.isOpen()) {
                FentarelBackground.isMap = true;
            } else {
                FentarelBackground.isMap = false;
            }

            synchronized (backgroundLock) {
                background.paint(g);
            }
            FentarelBackground.isMap = true;
            if (true != false) {
                loggedInOverlayIcon.paint(g);

                gpsStatusOverlayIcon.paint(g);

                footprintStatusOverlayIcon.paint(g);
            }

            header.paint(g);

            setLocationElement.paint(g);

            // The ribbon appears only after the login form has been shown once, and stays hidden
            // in map mode so the map can take its space.
            if (isLoginShown && !isMapMode) {

                ribbon.paint(g);
            }

            ribbon.setDrawMode(ScreenElement.NORMAL);

            synchronized (popupLock) {
                if (popUp != null) {
                    popUp.paint(g);
                }
            }

            // The message popup is drawn over the regular popup so a loading or error text stays
            // visible above the form that caused it.
            synchronized (errorLock) {
                if (errorPopup != null) {
                    errorPopup.paint(g);
                }
            }

            // Menu and submenu are drawn last among the layers so an open menu covers any popup.
            synchronized (menuLock) {
                if (menu != null) {
                    menu.paint(g);
                }
            }
            synchronized (submenuLock) {
                if (submenu != null) {
                    submenu.paint(g);
                }
            }

        } else {
            if (splashScreenImage != null) {
                g.drawImage(splashScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Outside the canvasInitialised check, so an advert also appears over the splash screen.
        synchronized (advertLock) {
            if (advert != null) {
                advert.paint(this, g);
            }
        }


    }

    /**
     * Lets paint draw the ribbon; the login, register and offline handlers set the same flag.
     */
    public void setLoginShown() {
        isLoginShown = true;
    }

    /**
     * Validates the register form in order (username, email present and containing an @, password,
     * terms accepted) and shows the first failure on the form. Fields are copied while popupLock
     * is held and midlet.register is called after it is released, so the network call never holds
     * the popup lock; the outcome arrives at registerComplete.
     */
    private void handleRegister() {

        String u, e, pass, cap;
        int c_id = 0;
        synchronized (popupLock) {

            // Another popup has replaced the register form, so the click is answered with a busy
            // message on that popup.
            if (!(popUp instanceof RegisterForm)) {
                popUp.showError("Busy - please wait");
                return;
            }
            RegisterForm p = (RegisterForm) popUp;

            u = p.getUsername();
            if (u.length() == 0) {
                p.showError("Username cannot be empty");
                return;
            }
            e = p.getEmailAddress();
            if (e.length() == 0) {
                p.showError("Email cannot be empty");
                return;
            }
            if (e.indexOf("@") == -1) {
                p.showError("Invalid email address");
                return;
            }
            pass = p.getPassword();
            if (pass.length() == 0) {
                p.showError("Password cannot be empty");
                return;
            }

            if (!p.getAcceptTaC()) {
                p.showError("Please accept the Terms and Conditions");
                return;
            }
            c_id = p.getCountryId();
            cap = p.getCaptcha();
            // The loading label stays on the form until registerComplete replaces it with a
            // success or error text.
            p.showLoadingLabel("Connecting to fentarel.com");

        }
        // The entered password is passed in two argument positions.
        midlet.register(u, "", "", e, pass, pass, c_id, cap, true);
    }

    /**
     * Marks the last pointer position with a 2 by 2 red square.
     */
    private void drawPointer(Graphics g) {
        g.setColor(255, 0, 0);

        g.fillRect(pointerXPosition, pointerYPosition, 2, 2);
    }

    /**
     * Offers a press to each layer from the top down. A message popup that allows it is dismissed
     * together with popUp by any key; otherwise keys are ignored while it shows, and always while
     * an advert shows. Then come the status element, deferred softkeys, submenu, menu, popup, the
     * camera guard, the digit hotkeys, the highlighted item and lastly the background.
     */
    public void keyPressed(int keyCode) {
        if (canvasInitialised == false) {
            return;
        }
        if (errorPopup != null) {
            if (errorPopup.isDestryOnClick()) {
                popUp.dispose();
                popUp = null;
                errorPopup.dispose();
                errorPopup = null;
                this.repaint();
            }
            return;
        }

        synchronized (advertLock) {
            if (advert != null) {
                return;
            }
        }
        // Device joystick codes are mapped to Canvas directions first, so every check below sees
        // UP, DOWN, LEFT and RIGHT.
        keyCode = joyStickTranslate(keyCode);

        // If the set location element is highlighted and the user presses up or either softkey, hide it
        if (highlightedItem == setLocationElement && (keyCode == UP || keyCode == Event.LEFTSOFTKEY || keyCode == Event.RIGHTSOFTKEY)) {
            highlightedItem = ribbon;
            setLocationElement.hideLocationElement();
            return;
        }

        // While the menu is open the right softkey is handled on release
        if (keyCode == Event.RIGHTSOFTKEY && menu != null) {
            repaint();
            return;
        }

        // While the submenu is open the left key is handled on release
        if (keyCode == LEFT && submenu != null) {
            repaint();
            return;
        }


        synchronized (submenuLock) {
            // If the submenu is open then use it for key handling
            if (submenu != null) {
                submenu.keyPressed(keyCode);
                repaint();
                return;
            }
        }
        synchronized (menuLock) {
            // If the menu is open then use it for key handling
            if (menu != null) {
                menu.keyPressed(keyCode);
                repaint();
                return;
            }
        }

        synchronized (popupLock) {
            if (popUp != null) {
                popUp.keyPressed(keyCode);
                repaint();
                return;
            }
        }
        synchronized (imageCapturerLock) {
            // If the image capturer is opened then do nothing
            if (imageCapturerOpen) {
                return;
            }
        }
        // Process the hotkeys in here
        if (highlightedItem != setLocationElement && !ribbon.isOpen() && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            if (processHotKeys(keyCode)) {
                return;
            }
        }
        synchronized (backgroundLock) {
            // Held under backgroundLock because the highlighted item may be the background; the
            // background gets the key only when the highlighted item does not consume it.
            if (highlightedItem.keyPressed(keyCode)) {
                repaint();
                return;
            }
            background.keyPressed(keyCode);
            repaint();
        }
    }

    /**
     * Repeats go only to an open popup or, failing that, to the highlighted item; submenu and menu
     * do not receive repeats, and nothing happens while a message popup shows.
     */
    public void keyRepeated(int keyCode) {
        if (canvasInitialised == false) {
            return;
        }
        if (errorPopup != null) {
            return;
        }
        keyCode = joyStickTranslate(keyCode);

        synchronized (popupLock) {
            if (popUp != null) {
                popUp.keyRepeated(keyCode);
                repaint();
                return;
            }
        }
        synchronized (imageCapturerLock) {
            // If the image capturer is opened then do nothing
            if (imageCapturerOpen) {
                return;
            }
        }

        highlightedItem.keyRepeated(keyCode);
        repaint();
    }

    /**
     * Mirrors keyPressed from the top layer down and also performs the actions that keyPressed
     * defers. An advert takes the release; the right softkey closes menu and submenu and the left
     * key closes the submenu; then submenu, menu and popup get the key. Outside map mode the
     * softkeys enter map mode or open the footprints menu; in map mode the left softkey leaves it.
     * Remaining keys go to the highlighted item, then the background.
     */
    public void keyReleased(int keyCode) {
        if (canvasInitialised == false) {
            return;
        }
        if (errorPopup != null) {
            return;
        }

        if (errorPopup != null) {
            if (errorPopup.isDestryOnClick()) {
                errorPopup.dispose();
                errorPopup = null;
            }
            return;
        }

        synchronized (advertLock) {
            if (advert != null) {
                if (keyCode == Event.LEFTSOFTKEY) {
                    String link = advert.getLink();
                    if (link != null && link.length() > 0) {
                        // A phone link is rewritten into a tel URL, so "x-phone:5551234" is
                        // requested as "tel:5551234".
                        if (link.startsWith("x-phone:")) {
                            link = "tel:" + link.substring("x-phone:".length(), link.length());
                        }

                        try {
                            System.out.println("FentarelCanvas: platform req on:" + link);
                            // In MIDP a true result means the request can be served only after the
                            // MIDlet exits, so the application exits.
                            if (midlet.platformRequest(link)) {
                                midlet.exitApp();
                            }
                        } catch (ConnectionNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (keyCode == Event.RIGHTSOFTKEY) {
                    advert = null;
                }
                return;
            }
        }
        keyCode = joyStickTranslate(keyCode);

        // The right softkey closes the menu

        if (keyCode == Event.RIGHTSOFTKEY && menu != null) {
            // Closing the menu also drops any submenu opened from it.
            menu = null;
            submenu = null;
            this.repaint();
            return;
        }

        // The left key closes the submenu

        if (keyCode == LEFT && submenu != null) {
            submenu = null;
            this.repaint();
            return;
        }

        synchronized (submenuLock) {
            // If the submenu is open then use it for key handling
            if (submenu != null) {
                submenu.keyReleased(keyCode);
                repaint();
                return;
            }
        }


        synchronized (menuLock) {
            // If the menu is open then use it for key handling
            if (menu != null) {
                menu.keyReleased(keyCode);
                repaint();
                return;
            }
        }

        synchronized (popupLock) {
            if (popUp != null) {
                popUp.keyReleased(keyCode);

                repaint();
                return;
            }
        }
        synchronized (imageCapturerLock) {
            // If the image capturer is opened then do nothing
            if (imageCapturerOpen) {
                return;
            }
        }

        if (!isMapMode) {

            // Map mode is entered only on a map background, so the right softkey does nothing here
            // while the plain offline background is shown.
            if (keyCode == Event.RIGHTSOFTKEY && !ribbon.isOpen() && background instanceof MapBackground) {
                background.hideFooter();
                isMapMode = true;
                highlightedItem = background;
                repaint();
                return;
            } else if (keyCode == Event.LEFTSOFTKEY && !ribbon.isOpen()) {
                // Leaving status editing hands the keys back to the ribbon before the menu opens.
                if (highlightedItem == setLocationElement) {
                    highlightedItem = ribbon;
                    setLocationElement.hideLocationElement();
                }
                
                synchronized (popupLock) {
                    // The menu is built with the current online state and footprint mode, and is
                    // told the running footprint's name when the midlet has one.
                    menu = new FootprintsMenu(this, onlineMode, footprintMode);
                    System.out.println("midlet.getCurrentFootprintEntry() " + midlet.getCurrentFootprintEntry());
                    if (midlet.getCurrentFootprintEntry() != null) 
                    {
                        String name = midlet.getCurrentFootprintEntry().name;
                        ((FootprintsMenu) menu).setCurrentFootprint(name);
                    }
                    menu.initialise();
                }
                repaint();

                return;
            }


        } else {
            if (keyCode == Event.LEFTSOFTKEY) {
                background.showFooter();
                highlightedItem = ribbon;
                isMapMode = false;
                repaint();
                return;
            }

        }
        // Skipped when the background is the highlighted item so it does not receive the same
        // release twice.
        if (highlightedItem != background) {
            if (highlightedItem.keyReleased(keyCode)) {
                repaint();
                return;
            }
        }
        synchronized (backgroundLock) {
            if (background.keyReleased(keyCode)) {
                repaint();
                return;
            }
        }
    }

    /**
     * Clamps the stored y to the ribbon's top, so with the ribbon at y = 40 a tap at y = 10
     * records 40. Ribbon and background both receive every press, whichever of them is under the
     * pointer.
     */
    public void pointerPressed(int x, int y) {
        if (canvasInitialised == false) {
            return;
        }

        pointerXPosition = x;
        if (y > ribbon.getYPosition()) {
            pointerYPosition = y;
        } else {
            pointerYPosition = ribbon.getYPosition();
        }

        ribbon.pointerPressed(x, y);
        synchronized (backgroundLock) {
            background.pointerPressed(x, y);
        }
        repaint();
    }

    /**
     * Both ribbon and background receive the release; no repaint is requested here.
     */
    public void pointerReleased(int x, int y) {
        if (canvasInitialised == false) {
            return;
        }

        ribbon.pointerReleased(x, y);
        synchronized (backgroundLock) {
            background.pointerReleased(x, y);
        }
    }

    /**
     * Same clamping and fan-out as pointerPressed, applied to each drag step.
     */
    public void pointerDragged(int x, int y) {
        if (canvasInitialised == false) {
            return;
        }

        pointerXPosition = x;
        if (y > ribbon.getYPosition()) {
            pointerYPosition = y;
        } else {
            pointerYPosition = ribbon.getYPosition();
        }

        ribbon.pointerDragged(x, y);
        synchronized (backgroundLock) {
            background.pointerDragged(x, y);
        }
        repaint();
    }

    /**
     * Maps the 2, 4, 6 and 8 number keys to up, left, right and down; star, pound and every other
     * code come back unchanged.
     */
    private int numberPadTranslate(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2: {
                return UP;
            }
            case KEY_NUM4: {
                return LEFT;
            }
            case KEY_NUM6: {
                return RIGHT;
            }
            case KEY_NUM8: {
                return DOWN;
            }
            case KEY_STAR: {
                return KEY_STAR;
            }
            case KEY_POUND: {
                return KEY_POUND;
            }

            default:
                return keyCode;

        }
    }

    // Maps the device specific joystick codes onto the Canvas direction codes
    private int joyStickTranslate(int keyCode) {
        // Each Event constant and the numeric code listed with it produce the same Canvas
        // direction; fire keeps the Event.FIRE value, and any other code, such as softkeys and
        // digits, passes through unchanged.
        switch (keyCode) {
            case Event.LEFT:
            case 37: {
                return LEFT;
            }
            case Event.UP:
            case 38: {
                return UP;
            }
            case Event.RIGHT:
            case 39: {
                return RIGHT;
            }
            case Event.DOWN:
            case 40: {
                return DOWN;
            }
            case Event.FIRE:
            case 10: {
                return Event.FIRE;
            }
            default:
                return keyCode;

        }
    }

    /**
     * Returns true when the digit is consumed as a hotkey. Keys 1 and 3 are consumed with no
     * action, 7 opens the camera for a footprint photo only while a footprint is running, and 9
     * opens it for a breadcrumb only after a GPS fix; 7 and 9 are consumed even when they do
     * nothing. Setting imageCapturerOpen before the camera starts stops paint and the key handlers
     * acting on this canvas until photoTaken or cameraClosed resets it.
     */
    private boolean processHotKeys(int keyCode) {

        switch (keyCode) {

            case KEY_NUM1:
                return true;

            case KEY_NUM3:
                return true;

            case KEY_NUM7:
                // Take a footprint photo while a footprint is running
                if (midlet.getFootprintMode() > 0)
                {
                    synchronized (imageCapturerLock) {
                        imageCapturerOpen = true; 
                        // True is passed for footprint photos here and false for breadcrumb photos
                        // below.
                        CameraCanvas canvas = new CameraCanvas(midlet.getDisplay(), this, true); 
                        canvas.setupCamera();           
                        canvas.startCamera(); 
                    }                  
                }

                return true;

            case KEY_NUM9:
                // Take a breadcrumb photo
                if (gotGPSFix == false) {
                    System.out.println("FentarelCanvas: no GPS fix before starting a breadcrumb");
                    showPopupMessage("Please wait for a GPS fix before trying to create a breadcrumb", 3000, true);
                } else {
                    synchronized (imageCapturerLock) {
                        imageCapturerOpen = true;
                        CameraCanvas canvas = new CameraCanvas(midlet.getDisplay(), this, false);
                        canvas.setupCamera();           
                        canvas.startCamera();
                    }
                }

                return true;

            default:
                return false;

        }

    }

    /**
     * Central dispatcher for widget events, keyed by the sender's element id and then by the event
     * kind, usually BUTTON_RELEASED. It is synchronized on the canvas, the same monitor as paint,
     * and ignores events before initialisation, while closing and from a null sender. Popups are
     * opened by saving the current one in previousPopup and closed by restoring it; network work
     * is handed to the midlet and completes through the result callbacks. Cases that return
     * instead of break skip the trailing log line.
     */
    public synchronized void eventOccurred(int eventID, FormElement sender, Object data) {
        if (canvasInitialised == false || closing) {
            return;
        }


        if (sender == null) {
            return;
        }

        System.out.println("FentarelCanvas: eventOccured: " + eventID + " from: " + sender.getElementID());

        switch (sender.getElementID()) {
            // Closes any menu and pushes the exit confirmation over the current popup;
            // CANCEL_BUTTON restores that popup.
            case Event.EXIT_BUTTON:
                // Ask for exit confirmation
                if (eventID == Event.BUTTON_RELEASED) {

                    menu = null;
                    submenu = null;

                    synchronized (popupLock) {
                        previousPopup = popUp;
                        popUp = new ExitForm(this, "Are you sure you want to exit?");
                        popUp.initialise();
                    }
                    repaint();
                }
                break;
            case Event.EXITFORM_YES_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    midlet.exitApp();
                }
                break;
            // Restores the popup that was under the exit form and disposes the exit form; if
            // nothing was under it, no popup remains.
            case Event.CANCEL_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) { // the user has aborted the exit process

                    System.out.println("The No exit button was pressed");
                    System.out.println("FentarelCanvas: previous popup is : " + previousPopup);

                    synchronized (popupLock) {
                        PopUpForm p = popUp;
                        popUp = previousPopup;
                        previousPopup = null;

                        if (p != null) {
                            p.dispose();
                            p = null;
                        }
                    }

                }
                break;
            // The menu is cleared for every trips list event. A press needs a GPS fix, a non-empty
            // list and a current position inside the selected trip's bounding box before the trip
            // starts; a delete event opens a confirmation popup for the pair carried in data.
            case Event.TRIPS_LISTBOX:
                // Trips form: start or delete a trip
                menu = null;
                if (eventID == Event.LISTBOX_ITEM_PRESSED || eventID == Event.BUTTON_RELEASED) {
                    if (gotGPSFix == false) {
                        System.out.println("FentarelCanvas: no GPS fix before starting a trip");
                        showPopupMessage("Please wait for a GPS fix before starting a trip", 4000, true);
                        break;
                    }

                    ListBox lb = ((TripsForm) ribbon.getCurrentIcon().getForm()).getListbox();
                    if (lb.getItemCount() < 1) {
                        // Returns rather than breaks when the list is empty, so nothing else in
                        // this method runs.
                        return;
                    }

                    PackagePair pair = (PackagePair) lb.getSelectedItem();

                    System.out.println(("pair == null" + pair) == null);

                    // The last known location is converted to a fixed-point coordinate so the
                    // trip's bounding box can test containment.
                    if (!pair.boundingBox.contains(new FixedPointCoordinate(midlet.getLastKnownLocation().getQualifiedCoordinates()))) 
                    {
                        showPopupMessage("This trip isn't available at this location, please select another", 4000, true);
                        return;
                    }
                    midlet.startPackage(pair);
                } 
                else if (eventID == Event.LISTBOX_ITEM_DELETED) 
                {
                    PackagePair pair = (PackagePair) data;
                    // The trip itself is deleted only when TRIPS_DELETETRIP_BUTTON confirms this
                    // popup.
                    DeleteTripPopup form = new DeleteTripPopup(this, pair);
                    form.initialise();
                    synchronized (popupLock) {
                        previousPopup = popUp;
                        popUp = form;
                    }

                } 
                break;
            case Event.TRIPS_PLAY_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    midlet.pauseOrResumePlayback();
                }
                break;
            // Item 2, which the popup text calls a live footprint, is refused while network
            // activity is off and the radio group is set back to 0; any other item becomes the
            // icon's mode and puts it into new-footprint entry.
            case Event.FOOTPRINTS_MODE_RADIOGROUP:
                if (eventID == Event.RADIOBUTTON_SELECTED) {
                    int selectedItem = (Integer) data;
                    if (selectedItem == 2 && !onlineMode) {
                        showPopupMessage("You must enable network activity before starting a live footprint", 5000, true);
                        ribbon.getFootprintsIcon().setFootprintMode(0);
                    } else {
                        System.out.println("Setting Footprint mode: " + selectedItem);
                        ribbon.getFootprintsIcon().setFootprintMode(selectedItem);
                        ribbon.getFootprintsIcon().enterNewFootprintMode();
                    }
                }
                break;
            // Disposes the current popup and puts the saved one back; previousPopup itself keeps
            // its reference.
            case Event.LOGIN_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {

                    synchronized (popupLock) {
                        popUp.dispose();
                        popUp = null;
                        popUp = previousPopup;
                    }

                }

                break;
            // Stopping a trip clears POI display and reloads the trip list, which also tells the
            // map the package closed.
            case Event.TRIPS_STOP_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    showPOIs = false;
                    midlet.stopPackage();
                    loadPackageList();
                }
                break;
            case Event.TRIPS_SKIP_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    midlet.skipTrack();
                }
                break;

            // Reads name, description and tags from the ribbon's footprint form when that form is
            // in edit mode and the popup is not a new-footprint popup, otherwise from the popup.
            // For example, a popup opened from the new-local item has already set footprintModeTmp
            // to LOCAL, so after startNewFootprint succeeds the midlet and the canvas both switch
            // to LOCAL; on failure the mode stays 0.
            case Event.FOOTPRINTS_SAVE_BUTTON:
                // Start a new footprint with the entered details
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    // Mode is forced to 0 first, so it remains 0 if validation or
                    // startNewFootprint fails.
                    midlet.setFootprintMode(0);
                    // The footprints form's own "Save" (edit mode) shares this id with the popup's.
                    FootprintsIcon fi = ribbon.getFootprintsIcon();
                    boolean fromForm = fi.isEditMode() && !(popUp instanceof NewFootprintPopup);
                    NewFootprintPopup newFPPopup = fromForm ? null : (NewFootprintPopup) popUp;
                    String footprintName = fromForm ? fi.getNewFootprintName() : newFPPopup.getFootprintName();                    
                    String description = fromForm ? fi.getFootprintDescription() : newFPPopup.getFootprintDescription();
                    String tags = fromForm ? fi.getFootprintTags() : newFPPopup.getFootprintTags();
                    if (fromForm) {
                        footprintModeTmp = fi.getFootprintMode();
                    }
                    if (footprintName.length() <= 0)
                    {
                       showPopupMessage("Please enter footprint name", 2000, true);
                       // A missing name returns with mode 0 and the popup still open so the user
                       // can correct it.
                       return;
                    }
                    if (midlet.startNewFootprint(footprintName, description, tags)) {                        
                        System.out.println("midlet.getCurrentFootprintEntry() " + midlet.getCurrentFootprintEntry());
                        midlet.setFootprintMode(footprintModeTmp);
                        footprintMode = footprintModeTmp;
                        System.out.println("midlet.getCurrentFootprintEntry() " + midlet.getCurrentFootprintEntry());                        
                        if (fromForm) {
                            fi.enterStartFootprintMode();
                        }
                    } 
                    else
                    {
                        System.out.println("Error saving footprint");
                    }
                    // Per-footprint privacy and publish choices are put back to the settings
                    // defaults whether or not the start succeeded.
                    resetFootprintSettings();

                    System.out.println("close Saving footprint");
                    popUp = null;
                }
                break;
            // Stops the running footprint in the midlet and in the canvas copy, drops any popup
            // and menus, and resets per-footprint settings.
            case Event.FOOTPRINTS_STOP_BUTTON: 
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    popUp = null;
                    resetFootprintSettings();
                    midlet.setFootprintMode(0);
                    footprintMode = 0;
                    menu = null;
                    submenu = null;
                }
                break;

            case Event.STATUS_TEXTBOX:
                if (eventID == Event.TEXTBOX_SUBMIT) {
                    // Submitting the status textbox is turned into a button release so it falls
                    // into the save-status case.
                    eventID = Event.BUTTON_RELEASED;
                }
                // fall through
            case Event.SAVE_STATUS_BUTTON:
                // Publish the user's position and status
                if (eventID == Event.BUTTON_RELEASED) {
                    // Refused while offline; otherwise status editing ends, keys return to the
                    // ribbon, and position and status are both sent with the current
                    // publish-to-social flag from the settings icon.
                    if (!onlineMode) {
                        showPopupMessage("You must enable network activity before setting your status", 5000, true);
                    } else {
                        setLocationElement.hideLocationElement();
                        highlightedItem = ribbon;
                        midlet.setUserPosition(null, ribbon.getSettingsIcon().getPublishStatusToFacebookFromIconOnly());
                        midlet.setUserStatus(setLocationElement.getUserStatus(), ribbon.getSettingsIcon().getPublishStatusToFacebookFromIconOnly());
                    }
                }
                break;

            // Runs under modalPopUpLock and then popupLock, the same order as the modal login
            // methods. The credentials are copied from the login form and both fields must be
            // non-empty. If a thread is waiting in a modal login method it is woken to return
            // loginData; otherwise the form shows a loading label and the midlet logs in directly,
            // with the outcome reported through loginComplete.
            case Event.LOGIN_YES_BUTTON:
                // Login button
                if (eventID == Event.BUTTON_RELEASED) {


                    isLoginShown = true;

                    synchronized (modalPopUpLock) {
                        loginData = new LoginData();

                        synchronized (popupLock) {
                            // If the login form has already been replaced, the click is ignored;
                            // loginData is then a fresh empty object.
                            if (!(popUp instanceof LoginForm)) {
                                return;
                            }

                            loginData.username = ((LoginForm) popUp).getUsername();
                            loginData.password = ((LoginForm) popUp).getPassword();
                            loginData.saveOnSuccess = ((LoginForm) popUp).getSaveDetailsState();
                        }

                        if (loginData.username.length() == 0 || loginData.password.length() == 0) {
                            showPopupMessage("Username and password fields cannot be empty", 1500, true);
                        } else {
                            if (inModal) {
                                System.out.println("FentarelCanvas: In Modal");
                                // notify wakes one waiting thread, which returns the loginData
                                // just filled in.
                                modalPopUpLock.notify();
                            } else {
                                System.out.println("FentarelCanvas: Not In Modal");
                                ((LoginForm) popUp).showLoadingLabel("Connecting to fentarel server");
                                midlet.login(loginData);
                            }
                        }
                    }

                }
                break;
            // In modal mode the waiting thread is woken with loginData null, so the modal method
            // returns null; otherwise the login form is popped and disposed.
            case Event.LOGIN_NO_BUTTON:
                // Login cancel button
                if (eventID == Event.BUTTON_RELEASED) {

                    synchronized (modalPopUpLock) {

                        if (inModal) {
                            loginData = null;
                            modalPopUpLock.notifyAll();
                        } else {
                            synchronized (popupLock) {
                                PopUpForm p = popUp;
                                popUp = previousPopup;
                                previousPopup = null;
                                p.dispose();
                                p = null;
                            }
                        }

                    }

                }
                break;

            // The radio index is converted to an update period by the settings icon, sent to the
            // midlet and remembered as the icon's selected mode.
            case Event.SETTINGS_UPDATE_POSITION_RADIOGROUP:
                if (eventID == Event.RADIOBUTTON_SELECTED) {
                    int selectedItem = (Integer) data;
                    System.out.println("Setting Update Period mode: " + selectedItem);
                    midlet.setUserPositionUpdatePeriod(ribbon.getSettingsIcon().getUserPositionUpdatePeriod(selectedItem));
                    ribbon.getSettingsIcon().setUserPositionUpdateMode(selectedItem);
                }
                break;
            case Event.SETTINGS_UPDATE_POSITION_NOW_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    if (!onlineMode) {
                        showPopupMessage("You must enable network activity before you can update your position", 3000, true);
                    } else {
                        // We passing null here as we're using the last position maintained by the GPS listener.
                        midlet.setUserPosition(null, ribbon.getSettingsIcon().getPublishStatusToFacebookFromIconOnly());
                    }
                }

                break;
            // Track-me is recorded on the settings icon and, when the background is a map, applied
            // to the map as well.
            case Event.SETTINGS_TRACKME_CHECKBOX:
                if (eventID == Event.CHECKBOX_TOGGLED) {
                    boolean trackMe = (Boolean) data;

                    System.out.println("FentarelCanvas: Setting Track Me to : " + trackMe);

                    ribbon.getSettingsIcon().trackMe(trackMe);
                    synchronized (backgroundLock) {
                        if (background instanceof MapBackground) {
                            ((MapBackground) background).setTrackMeMode(trackMe);
                        }
                    }
                }
                break;
            // Toggled on a button release rather than a checkbox event; the canvas flag flips,
            // menu and open ribbon item close, and the map shows or hides points of interest.
            case Event.TRIPS_SHOWPOI_CHECKBOX:
                // Toggle showing POIs on the map
                if (eventID == Event.BUTTON_RELEASED) {

                    menu = null;
                    ribbon.closeOpenedItem();


                    showPOIs = !showPOIs;
                    System.out.println("FentarelCanvas: Setting showPOI to : " + showPOIs);       

                    synchronized (backgroundLock) {
                        if (background instanceof MapBackground) {
                            ((MapBackground) background).setShowPOIMode(showPOIs);
                        }
                    }
                }

                break;
            // Closes the ribbon.
            case Event.FORM_CLOSE_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    ribbon.close();
                }
                break;
            // Toggles pause on the footprints icon and then stops or restarts the footprint
            // manager to match the new state.
            case Event.FOOTPRINTS_PAUSE_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    ribbon.getFootprintsIcon().toggleFootprintPausedMode();
                    if (ribbon.getFootprintsIcon().getFootprintPausedMode()) {
                        stopFootprintManager();
                    } else {
                        startFootprintManager();
                    }
                    menu = null;
                    submenu = null;
                }
                break;
            // Switches the footprints form into editing a new footprint.
            case Event.FOOTPRINTS_NEW_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    ribbon.getFootprintsIcon().enterEditFootprintMode();
                }
                break;

            case Event.REGISTER_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) 
                {                    
                    handleRegister();
                }
                break;
            // Copies every field out of the upload form while holding popupLock and then
            // imageCapturerLock, restores the previous popup and disposes the form, then appends
            // the photo to the footprint's local image list. Any other popup gets a short wait
            // message instead.
            case Event.UPLOADPHOTO_NO_BUTTON:
                // Save a footprint photo locally
                if (eventID == Event.BUTTON_RELEASED) {
                    System.out.println("FentarelCanvas: Saving photo");

                    long serverid = 0;
                    String filename="", comment="";
                    FootprintEntry footprint=null;
                    int takenOn=0;


                    synchronized (popupLock) {
                        synchronized (imageCapturerLock) {

                            if (!(popUp instanceof UploadPhotoForm)) {
                                showPopupMessage("Please wait", 1000, false);
                                return;
                            }

                            UploadPhotoForm uf = (UploadPhotoForm) popUp;

                            serverid = uf.getPhotoServerID();
                            filename = uf.getPhotoFilename();
                            takenOn = uf.getPhotoTakenTime();
                            comment = uf.getPhotoComment();
                            footprint = uf.getFootprintEntry();

                            popUp = previousPopup;
                            previousPopup = null;

                            uf.dispose();
                            uf = null;
                        }

                        ImageCapture.writeFootprintImageList(
                                footprint,
                                filename,
                                serverid,
                                takenOn,
                                comment);

                        System.out.println("FentarelCanvas: Send photo pop up closed");

                    }

                }
                break;

            // Pushes the register form over the login form; REGISTER_CLOSE_BUTTON later disposes
            // both.
            case Event.LOGIN_REGISTER_BUTTON:
                // Open the register form
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    synchronized (popupLock) {
                        System.out.println("Creating new Register popup");
                        isLoginShown = true;
                        previousPopup = popUp;
                        popUp = new RegisterForm(this, "Register!", midlet.getLastKnownLocation());
                        popUp.initialise();
                    }
                }
                break;

            // Opens the terms link through the platform; a true result means the application must
            // exit for the request to run.
            case Event.TANDC_URLLINK:
                if (eventID == Event.URLLINK_CLICKED) {
                    try {
                        String url = (String) data;
                        if (midlet.platformRequest(url)) {
                            midlet.exitApp();
                        }
                    } catch (ConnectionNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            // Stops the running footprint, resets per-footprint settings and opens the form for a
            // new one.
            case Event.FOOTPRINTS_STOPANDNEW_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    resetFootprintSettings();
                    midlet.setFootprintMode(0);
                    ribbon.getFootprintsIcon().enterEditFootprintMode();
                }
                break;

            // Closes menus and opens the camera for a footprint photo; unlike hotkey 7 this does
            // not check that a footprint is running.
            case Event.FOOTPRINTS_TAKEPHOTO_BUTTON:
                // Open the camera for a footprint photo
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    submenu = null;

                    synchronized (imageCapturerLock) {
                        imageCapturerOpen = true;
                        CameraCanvas canvas = new CameraCanvas(midlet.getDisplay(), this, true);
                        canvas.setupCamera();           
                        canvas.startCamera();
                    }
                }
                break;

            // The captured image, comment and capture time are copied from the upload form and the
            // previous popup is restored before the network call. The form object itself is passed
            // along as the source, so setSendingPhotoComplete can dispose it on success or push it
            // back with the error on failure. With no image, that failure path runs at once with
            // "Nothing to upload".
            case Event.UPLOADPHOTO_UPLOAD_BUTTON:
                // Upload the captured photo
                if (eventID == Event.BUTTON_RELEASED) {
                    ImagePair pair = null;
                    String comment = "";
                    int takenOn = 0;
                    PopUpForm pp = null;
                    synchronized (popupLock) {
                        if (!(popUp instanceof UploadPhotoForm)) {
                            showPopupMessage("Please wait", 1000, false);
                            return;
                        }

                        UploadPhotoForm up = (UploadPhotoForm) popUp;
                        pair = up.getImagePair();
                        comment = up.getPhotoComment();
                        if (comment.length() < 1) {
                            showPopupMessage("Please enter comment", 2000, true);
                        }
                        takenOn = up.getPhotoTakenTime();
                        up.showLoadingLabel("Connecting to server");
                        pp = popUp;
                        popUp = previousPopup;
                    }
                    if (pair != null) 
                    {
                        showPopupMessage("Uploading photo", 1000, false);
                        midlet.sendPhotoToServer(pair.filename, comment, takenOn, pp);
                    } 
                    else 
                    {
                        setSendingPhotoComplete(false, "Nothing to upload", null, null, pp);
                    }
                }
                break;

            // The path flag flips only when the background is a map, so it cannot change while
            // offline.
            case Event.FOOTPRINTS_SHOWFOOTPRINT_BUTTON:
                // Toggle showing the current footprint path on the map
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    submenu = null;
                    synchronized (backgroundLock) {
                        if (background instanceof MapBackground) {
                            isPathShown = !isPathShown;
                            MapBackground b = (MapBackground) background;
                            b.setShowCurrentFootprintMode(isPathShown);
                        }
                    }
                }
                break;

            // Opens the login form, prefilled from stored credentials, only while network activity
            // is on.
            case Event.SETTINGS_LOGINNOW_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    if (!onlineMode) {
                        showPopupMessage("You must enable network activity before you can login", 3000, true);
                    } else {
                        showLoginForm();
                    }
                }
                break;

            // Shows a deleting label on the upload form and deletes the captured file with this
            // canvas as listener; code 0 makes fileDeleted report the outcome on the current
            // popup.
            case Event.UPLOADPHOTO_DELETE_BUTTON:
                // Delete the captured photo
                if (eventID == Event.BUTTON_RELEASED) {
                    ImagePair capturedImagePair = null;
                    synchronized (popupLock) {
                        if (popUp instanceof UploadPhotoForm) {
                            UploadPhotoForm up = (UploadPhotoForm) popUp;
                            capturedImagePair = up.getImagePair();
                            up.showLoadingLabel("Deleting photo");
                        }
                    }
                    if (capturedImagePair != null) {
                        Utils.deleteFile(capturedImagePair.filename, this, 0);
                    } else {
                        Utils.deleteFile(null, this, 0);
                    }
                }
                break;

            // Opens the submenu for resuming a footprint, built with the current online state.
            case Event.FOOTPRINTS_RESUME_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    submenu = new ResumeFootprintsSubmenu(this, onlineMode);
                    submenu.initialise();
                }
                break;

            case Event.TRIPS_BACK_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    midlet.restartTrack();
                }
                break;

            // Changes only the settings default for publishing status.
            case Event.SETTINGS_PUBSTATUS2FB_CHECKBOX:
                if (eventID == Event.CHECKBOX_TOGGLED) {
                    Boolean v = (Boolean) data;
                    ribbon.getSettingsIcon().setPublishStatusToFacebook(v);
                }
                break;

            // Changes the settings default and the current footprint's choice together.
            case Event.SETTINGS_PUBFOOT2FB_CHECKBOX:
                if (eventID == Event.CHECKBOX_TOGGLED) {
                    Boolean v = (Boolean) data;
                    ribbon.getSettingsIcon().setPublishFootprintsToFacebook(v);
                    ribbon.getFootprintsIcon().setPublishFootprintsToFacebook(v);
                }
                break;

            // Changes only the current footprint's choice; resetFootprintSettings later restores
            // it from the settings default.
            case Event.FOOTPRINTS_PUBFOOT2FB_CHECKBOX:
                if (eventID == Event.CHECKBOX_TOGGLED) {
                    Boolean v = (Boolean) data;
                    ribbon.getFootprintsIcon().setPublishFootprintsToFacebook(v);
                }
                break;

            case Event.LOGIN_FACEBOOK_URLLINK:
                if (eventID == Event.URLLINK_CLICKED) {
                    try {
                        String url = (String) data;
                        if (midlet.platformRequest(url)) {
                            midlet.exitApp();
                        }
                    } catch (ConnectionNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            // Settings radio: updates the stored default on the settings icon and the active
            // privacy value.
            case Event.SETTINGS_FOOTPRINTPUBLICITY_RADIOGROUP:
                if (eventID == Event.RADIOBUTTON_SELECTED) {
                    int selectedItem = (Integer) data;
                    ribbon.getSettingsIcon().setFootprintPrivacySetting(selectedItem);
                    setFootprintPrivacySetting(selectedItem);
                }
                break;

            // Footprints radio: updates only the active value until resetFootprintSettings copies
            // the settings default back.
            case Event.FOOTPRINTS_FOOTPRINTPUBLICITY_RADIOGROUP:
                if (eventID == Event.RADIOBUTTON_SELECTED) {
                    int selectedItem = (Integer) data;
                    setFootprintPrivacySetting(selectedItem);
                }
                break;

            // Asks the register form for a new captcha; if another popup is in front a wait
            // message appears instead.
            case Event.REGISTER_REFRESHCAPTCHA_BUTTON:
                // Refresh the register captcha
                if (eventID == Event.BUTTON_RELEASED) {
                    synchronized (popupLock) {
                        if (popUp instanceof RegisterForm) {
                            RegisterForm p = (RegisterForm) popUp;
                            p.refreshCaptcha();
                        } else {
                            showPopupMessage("Please wait", 1000, false);
                        }
                    }
                }
                break;

            // Turning network activity off is refused while a mode-2 footprint is running, and the
            // checkbox is set back. Otherwise a confirmation form is pushed; the switch itself
            // happens only in ONLINEFORM_YES_BUTTON.
            case Event.SETTINGS_ONLINEMODE_CHECKBOX:
                // Network activity checkbox
                if (eventID == Event.CHECKBOX_TOGGLED) {
                    boolean onlineState = (Boolean) data;
                    if (!onlineState && midlet.getFootprintMode() == 2) {
                        showPopupMessage("You must stop you live footprint before you can turn off network activity", 5000, true);
                        ribbon.getSettingsIcon().setOnlineMode(!onlineState);
                    } else {
                        synchronized (popupLock) {
                            previousPopup = popUp;
                            ChangeOnlineModeForm of = new ChangeOnlineModeForm(this, onlineState);
                            of.initialise();
                            popUp = of;
                        }
                    }
                }
                break;

            // The requested state is read from the confirmation form, the form is popped and
            // disposed, and the midlet is told after popupLock is released.
            case Event.ONLINEFORM_YES_BUTTON:
                // Confirm the online mode change
                if (eventID == Event.BUTTON_RELEASED) {
                    boolean setOnlineState = false;

                    synchronized (popupLock) {
                        if (popUp instanceof ChangeOnlineModeForm) {
                            ChangeOnlineModeForm of = (ChangeOnlineModeForm) popUp;
                            setOnlineState = of.getOnlineState();
                        } else {
                            showPopupMessage("Please wait", 1000, false);
                            return;
                        }
                    }

                    synchronized (popupLock) {
                        PopUpForm p = popUp;
                        popUp = previousPopup;
                        previousPopup = null;
                        p.dispose();
                        p = null;
                    }

                    midlet.setOnlineState(setOnlineState);
                }
                break;

            // Sets the checkbox back to the opposite of the requested state and pops the
            // confirmation form.
            case Event.ONLINEFORM_NO_BUTTON:
                // Cancel the online mode change
                if (eventID == Event.BUTTON_RELEASED) {
                    boolean setOnlineState = false;

                    synchronized (popupLock) {
                        if (popUp instanceof ChangeOnlineModeForm) {
                            ChangeOnlineModeForm of = (ChangeOnlineModeForm) popUp;
                            setOnlineState = of.getOnlineState();
                        } else {
                            showPopupMessage("Please wait", 1000, false);
                            return;
                        }
                    }

                    ribbon.getSettingsIcon().setOnlineMode(!setOnlineState);

                    synchronized (popupLock) {
                        PopUpForm p = popUp;
                        popUp = previousPopup;
                        previousPopup = null;
                        p.dispose();
                        p = null;
                    }

                }
                break;

            // Closes the menu and requests the friends list from the server behind a loading
            // message.
            case Event.FRIENDS_REFRESH_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    getFriendsList();
                }
                break;

            // A press pushes the detail form for the friend in data; a selection records the
            // friends icon's selected item, which the friend menus then use.
            case Event.FRIENDS_LISTBOX:
                // Friends list: open details or track the selection
                if (eventID == Event.LISTBOX_ITEM_PRESSED) {
                    synchronized (popupLock) {
                        previousPopup = popUp;
                        popUp = new FriendDetailPopUpForm(this, (Friend) data);
                        popUp.initialise();
                    }
                }
                if (eventID == Event.LISTBOX_ITEM_SELECTED) {
                    selectedFriend = (Friend) ribbon.getFriendsIcon().getSelectedItem();
                    System.out.println(selectedFriend.fullname);
                }
                break;

            case Event.SETTINGS_SHOWWELCOME_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    showFirstStartUpMessage();
                }
                break;

            case Event.FRIENDS_SEARCH_TEXTBOX:
                if (eventID == Event.TEXTBOX_SUBMIT) {
                    // Submitting the search text behaves like the search button.
                    eventID = Event.BUTTON_RELEASED;
                }
                // fall through
            case Event.FRIENDS_SEARCH_BUTTON:
                // Search for friends
                if (eventID == Event.BUTTON_RELEASED) {
                    // Acts only when the search popup is in front; an empty string gives an error
                    // message, otherwise a loading message is shown while the midlet searches.
                    if (popUp instanceof SearchFriendsPopUp) {
                        friendsSearchString = ((SearchFriendsPopUp) popUp).getSearchString();
                        if (friendsSearchString.length() > 0) {
                            showLoadingMessage("Searching for \"" + friendsSearchString + "\"");
                            midlet.searchForFriends(friendsSearchString);
                        } else {
                            showPopupMessage("You must enter a search string", 5000, true);
                        }
                    }
                    break;
                }
                // Any other event kind returns here.
                return;

            // Shows the invitation in progress on the invite form and asks the midlet to invite
            // the friend by user id; inviteFriendResult reports on the current popup.
            case Event.FRIENDS_INVITE_LISTBOX:
                // Invite the selected friend
                if (eventID == Event.LISTBOX_ITEM_PRESSED) {
                    Friend fr = (Friend) data;
                    if (fr != null) {
                        synchronized (popupLock) {
                            if (!(popUp instanceof InviteFriendForm)) {
                                return;
                            }
                            popUp.showLoadingLabel("Inviting " + fr.fullname + "...");
                        }
                        midlet.inviteFriend(fr.userid);
                    }
                }
                break;

            // With a map background, all friend markers are removed and re-added only when the box
            // is ticked. Otherwise the icon's flag is set to the opposite of the new value, since
            // no map can show friends.
            case Event.FRIENDS_SHOWONMAP_CHECKBOX:
                // Show friends on map checkbox
                if (eventID == Event.CHECKBOX_TOGGLED) {
                    boolean mode = (Boolean) data;
                    synchronized (popupLock) {
                        if (background instanceof MapBackground) {
                            MapBackground mb = (MapBackground) background;
                            mb.removeAllFriends();
                            if (mode) {
                                try {
                                    mb.addFriends(ribbon.getFriendsIcon().getFriends());
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                    System.out.println("case Event.FRIENDS_SHOWONMAP_CHECKBOX:");
                                }
                            }
                            ribbon.getFriendsIcon().setShowFriendsOnMap(mode);
                        } else {
                            ribbon.getFriendsIcon().setShowFriendsOnMap(!mode);
                        }
                    }
                }
                break;

            // Disposes the current popup and the one saved under it, so no popup remains, stops
            // tracking so the map stays put, closes the ribbon item and requests the footprint's
            // points; setFootprintPoints hides the loading message and draws them.
            case Event.FRIENDSFOOTPRINTS_FOOTPRINTS_LISTBOX:
                // Show a footprint on the map
                if (eventID == Event.LISTBOX_ITEM_PRESSED) {
                    synchronized (popupLock) {
                        if (popUp != null) {
                            popUp.dispose();
                        }
                        popUp = previousPopup;
                        previousPopup = null;
                        if (popUp != null) {
                            popUp.dispose();
                            popUp = null;
                        }
                    }

                    // Stop tracking so the map stays on the footprint
                    synchronized (backgroundLock) {
                        if (background instanceof MapBackground) {
                            MapBackground mb = (MapBackground) background;
                            mb.setTrackMeMode(false);
                        }
                    }
                    ribbon.getSettingsIcon().trackMe(false);
                    ribbon.closeOpenedItem();
                    showLoadingMessage("Getting footprint points");
                    FootprintEntry entry = (FootprintEntry) data;
                    midlet.getFootprintPoints(entry);
                }

                break;

            // Reads the footprint from the footprint form when that is the popup, disposes the
            // popup and restores the previous one, then removes that footprint's line from the map
            // by server id.
            case Event.FRIENDSFOOTPRINTS_REMOVE_BUTTON:
                // Close the footprint view and remove it from the map
                if (eventID == Event.BUTTON_RELEASED) {
                    FootprintEntry fp = null;
                    synchronized (popupLock) {
                        if (popUp != null) {
                            if (popUp instanceof FriendFootprintForm) {
                                FriendFootprintForm ff = (FriendFootprintForm) popUp;
                                fp = ff.getFootprint();
                            }
                            popUp.dispose();
                            popUp = previousPopup;
                        }
                    }
                    if (fp != null) {
                        synchronized (backgroundLock) {
                            if (background instanceof MapBackground) {
                                MapBackground mb = (MapBackground) background;
                                mb.removeFootprint(fp.serverID);
                            }
                        }
                    }

                }
                break;

            // A press pushes an empty conversation form and requests its messages;
            // getConversationResult fills the form if it is still the popup then. A selection is
            // remembered for CONVERSATION_VIEW_MENU.
            case Event.NOTIFICATIONS_MESSAGES_LISTBOX:
                // Conversation list: open or track the selection
                if (eventID == Event.LISTBOX_ITEM_PRESSED) {
                    ConversationHeader conversation = (ConversationHeader) data;
                    System.out.println("Selected conversation: " + conversation.subject);
                    synchronized (popupLock) {
                        previousPopup = popUp;
                        popUp = new ConversationForm(this, conversation);
                        popUp.initialise();
                    }
                    showLoadingMessage("Fetching conversation messages...");
                    midlet.getConversation(conversation);
                }
                if (eventID == Event.LISTBOX_ITEM_SELECTED) {
                    System.out.println(data);
                    currentConversatonHeader = (ConversationHeader) data;
                }
                break;

            // Replaces the canvas on the display with a native text box of at most 255 characters
            // whose Send and Cancel commands go to the midlet as command listener.
            case Event.CONVERSATION_REPLY_BUTTON:
                // Compose a message
                if (eventID == Event.BUTTON_RELEASED) {
                    System.out.println("##################################");
                    synchronized (menuLock) {
                        menu = null;
                    }

                    TextBox box = new TextBox("Enter message", null, 255, 0);
                    box.setCommandListener(midlet);

                    // create the command
                    Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
                    Command sendCommand = new Command("Send", Command.OK, 0);

                    // add the command to the form
                    box.addCommand(sendCommand);
                    box.addCommand(cancelCommand);

                    midlet.getDisplay().setCurrent(box);
                    this.repaint();
                }
                break;

            // Pushes a friend picker filled with the midlet's master friends list over the
            // new-conversation form.
            case Event.CONVERSATION_ADDRECIP_BUTTON:
                // Pick a message recipient
                if (eventID == Event.BUTTON_RELEASED) {
                    SelectFriendPopup form = new SelectFriendPopup(this);
                    form.initialise();
                    form.setFriends(midlet.getMasterFriendsList());
                    synchronized (popupLock) {
                        previousPopup = popUp;
                        popUp = form;
                    }
                }

                break;

            // The picked friend is added to the saved new-conversation form, which is then
            // restored as the popup.
            case Event.CONVERSATION_FRIENDS_LISTBOX:
                // Recipient picked
                if (eventID == Event.LISTBOX_ITEM_PRESSED) {
                    Friend f = (Friend) data;
                    synchronized (popupLock) {
                        if (previousPopup instanceof CreateConversationPopup) {
                            CreateConversationPopup cp = (CreateConversationPopup) previousPopup;
                            cp.addMessageRecipient(f);
                        }
                        popUp = previousPopup;
                        previousPopup = null;
                    }
                }
                break;

            // Shows a native text box prefilled with the draft body, with the new-conversation
            // form as its command listener; if another popup is in front the box still appears,
            // without a listener.
            case Event.CONVERSATION_WRITECREATE_BUTTON:
                // Edit the message body of a new conversation
                if (eventID == Event.BUTTON_RELEASED) {
                    Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
                    Command sendCommand = new Command("OK", Command.OK, 0);

                    TextBox box = new TextBox("Enter message", "", 255, 0);

                    // add the command to the form
                    box.addCommand(sendCommand);
                    box.addCommand(cancelCommand);

                    synchronized (popupLock) {
                        if (popUp instanceof CreateConversationPopup) { 
                            CreateConversationPopup cp = (CreateConversationPopup) popUp;
                            box.setCommandListener(cp);

                            box.setString(cp.getContent());
                        } else {
                            System.out.println("FentarelCanvas: the popup is the wrong type (not CreateConversationPopup)");
                        }
                    }

                    midlet.getDisplay().setCurrent(box);
                    this.repaint();
                }
                break;

            // Subject, body and at least one recipient are required in that order; the first
            // missing one shows an error and returns. createConversationResult later closes the
            // form.
            case Event.CONVERSATION_SEND_BUTTON:
                // Send a new conversation
                if (eventID == Event.BUTTON_RELEASED) {
                    synchronized (popupLock) {
                        if (popUp instanceof CreateConversationPopup) {
                            CreateConversationPopup cp = (CreateConversationPopup) popUp;
                            if (cp.getSubject().length() == 0) {
                                showPopupMessage("The subject cannot be empty", 2000, true);
                                return;
                            }
                            if (cp.getContent().length() == 0) {
                                showPopupMessage("The message body cannot be empty", 2000, true);
                                return;
                            }
                            if (cp.getRecipients() == null || cp.getRecipients().length == 0) {
                                showPopupMessage("Please select at least one recipient", 2000, true);
                                return;
                            }
                            showLoadingMessage("Sending message");
                            midlet.createConversation(cp.getRecipients(), cp.getSubject(), cp.getContent());
                        }
                    }
                }
                break;

            // A press centres the map on the friend who caused the notification and opens that
            // friend's detail form, but only when the midlet knows that friend id; a selection
            // remembers the notification for NOTIFICATION_VIEW_MENU.
            case Event.NOTIFICATIONS_LISTBOX:
                // Notification list: open the friend or track the selection
                if (eventID == Event.LISTBOX_ITEM_PRESSED) {
                    System.out.println("FentarelCanvas: notification clicked");
                    Notification n = (Notification) data;
                    if (n != null) {
                        Friend f = midlet.getFriendById(n.paramUserId);
                        if (f != null) {
                            System.out.println("FentarelCanvas: notification clicked");
                            friendSelected(f);
                            friendClickedFromRibbon(f);
                            selectedFriend = f;
                        }
                    }
                }
                if (eventID == Event.LISTBOX_ITEM_SELECTED) {
                    notification = (Notification) data;
                }
                break;

            case Event.NOTIFICATION_VIEW_MENU:
                // Open the friend of the selected notification
                if (notification != null) {
                    menu = null;
                    Friend f = midlet.getFriendById(notification.paramUserId);
                    if (f != null) {
                        friendSelected(f);
                        friendClickedFromRibbon(f);
                    }
                }
                // fall through
            case Event.BREADCRUMBS_PUBLICITY_BUTTON:
                // Breadcrumb creation: open the camera once a publicity is chosen
                switch (eventID) {
                    case Event.LISTBOX_ITEM_PRESSED:
                        if (gotGPSFix == false) {
                            System.out.println("FentarelCanvas: no GPS fix before starting a breadcrumb");
                            showPopupMessage("Please wait for a GPS fix before trying to create a breadcrumb", 4000, true);
                            break;
                        }

                        String pu = ((BreadCrumb) data).name;
                        if (pu.equalsIgnoreCase("Friends Only")) {
                            breadcrumbPublicity = "FriendsOnly";
                        } else {
                            breadcrumbPublicity = pu;
                        }
                        ribbon.closeOpenedItem();

                        synchronized (imageCapturerLock) {
                            imageCapturerOpen = true;
                            CameraCanvas canvas = new CameraCanvas(midlet.getDisplay(), this, false);
                            canvas.setupCamera();           
                            canvas.startCamera();                                           
                        }
                        break;
                    case Event.LISTBOX_ITEM_SELECTED:
                        // The selected list entry is stored as given.
                        currentBreadCrumb = data;
                        break;
                    default:
                        break;
                }
                break;

            // Copies the form's fields into a new breadcrumb, then needs a known location with a
            // GPS fix and a name; public breadcrumbs also need a description and tags. The form is
            // then removed from the popup slot and passed to the midlet so createdBreadCrumbResult
            // can dispose it or push it back with an error. A NullPointerException anywhere in
            // this path is caught and printed.
            case Event.BREADCRUMBS_SAVE_BUTTON:
                // Save the new breadcrumb
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    try 
                    {
                        PopUpForm pp = null;
                        BreadCrumb bc = new BreadCrumb();
                        synchronized (popupLock) {

                            pp = popUp;

                            CreateBreadCrumbPopup form = (CreateBreadCrumbPopup) popUp;
                            bc.publicity = form.getPublicity();
                            bc.name = form.getName();
                            bc.description = form.getDescription();
                            bc.categoryId = form.getCategoryId();
                            bc.tags = form.getTags();
                            bc.imagePair = form.getImagePair();

                            if (midlet.getLastKnownLocation() == null || gotGPSFix == false) 
                            {
                                showPopupMessage("Can't determine your location. Please check GPS connection.", 2000, true);
                                return;
                            } 
                            else 
                            {
                                bc.position = midlet.getLastKnownLocation().getQualifiedCoordinates();
                            }

                            if (bc.name.length() == 0) 
                            {
                                showPopupMessage("You must enter a name for this breadcrumb", 2000, true);
                                return;
                            }

                            if (bc.publicity.equalsIgnoreCase("Public")) {	// Public breadcrumbs need a description and tags.
                                if (bc.description.length() == 0) {
                                    showPopupMessage("Public breadcrumbs must have a description.", 2000, true);
                                    return;
                                }

                                if (bc.tags.length() == 0) {
                                    showPopupMessage("Public breadcrumbs must be tagged.", 2000, true);
                                    return;
                                }
                            }

                            form.showLoadingLabel("Uploading breadcrumb");

                            // Restores the popup that was under the breadcrumb form before the
                            // upload starts.
                            popUp = previousPopup;
                        }
                        showPopupMessage("Saving breadcrumb to server", 1500, false);
                        midlet.createBreadCrumb(bc, pp);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }

                }
                break;

            // Flips the publicity on the breadcrumb form in front.
            case Event.BREADCRUMBS_CHANGEPUB_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    synchronized (popupLock) {
                        CreateBreadCrumbPopup f = (CreateBreadCrumbPopup) popUp;
                        f.togglePublicity();
                    }
                }
                break;

            // In modal mode the waiting thread is woken with loginData null; otherwise the midlet
            // goes offline and the login form is popped and disposed.
            case Event.LOGIN_OFFLINE_BUTTON:
                // Work offline button
                if (eventID == Event.BUTTON_RELEASED) {
                    isLoginShown = true;

                    synchronized (modalPopUpLock) {
                        if (inModal) {
                            System.out.println("FentarelCanvas: in modal when offline button pressed");
                            loginData = null;
                            modalPopUpLock.notifyAll();
                        } else {
                            System.out.println("FentarelCanvas: not in modal when offline button pressed");
                            midlet.setOnlineState(false);
                            synchronized (popupLock) {
                                PopUpForm p = popUp;
                                popUp = previousPopup;
                                previousPopup = null;
                                p.dispose();
                                p = null;
                            }
                        }

                    }
                }

                break;

            // Deletes the trip file named by the confirmation popup, then disposes the popup and
            // restores the previous one.
            case Event.TRIPS_DELETETRIP_BUTTON:
                // Delete the selected trip
                if (eventID == Event.BUTTON_RELEASED) {

                    synchronized (popupLock) {
                        if (popUp instanceof DeleteTripPopup) {
                            DeleteTripPopup form = (DeleteTripPopup) popUp;
                            midlet.deleteTrip(form.getPackagePair().filename, true);
                            form.dispose();
                            popUp = previousPopup;
                        }
                    }
                }
                break;

            // Closes menus and asks the midlet to sync the local footprint, printing any
            // NullPointerException.
            case Event.FOOTPRINTS_SYNCLOCAL_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    submenu = null;
                    try 
                    {
                        midlet.syncLocalFootprint();
                    } catch (NullPointerException ex) 
                    {
                        ex.printStackTrace();
                    }
                }
                break;

            // Toggles the pressed footprint's selection in the list that sent the event.
            case Event.FOOTPRINTS_LOCALLIST_LISTBOX:

                if (eventID == Event.LISTBOX_ITEM_PRESSED) {
                    FootprintEntry fe = (FootprintEntry) data;
                    ListBox lb = (ListBox) sender;
                    lb.toggleItem(fe);
                }
                break;

            // Pushes a sync confirmation over the local footprints list;
            // FOOTPRINTS_SYNCCONF_BUTTON acts on it.
            case Event.FOOTPRINTS_SYNCSELECTED_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) 
                {

                    FootprintSyncMessagePopup form = new FootprintSyncMessagePopup(this);
                    form.initialise();

                    synchronized (popupLock) {
                        previousPopup = popUp;
                        popUp = form;
                    }
                }
                break;

            // Pushes the list of local footprints with the current online state, then fills it
            // from the midlet.
            case Event.FOOTPRINTS_SHOWLOCALLIST_BUTTON:
                // List the local footprints
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    FootprintsListPopup form = new FootprintsListPopup(this);
                    form.initialise();
                    form.setOnlineState(getOnlineState());
                    synchronized (popupLock) {
                        previousPopup = popUp;
                        popUp = form;
                    }    

                    System.out.println("FentarelCanvas: about to get local footprints");
                    form.setFootprints(midlet.getLocalFootprints());
                }
                
                break;

            // Disposes the confirmation popup, restores the footprints list beneath it, reads the
            // ticked entries and syncs them only when at least one is ticked.
            case Event.FOOTPRINTS_SYNCCONF_BUTTON:
                // Sync the selected local footprints
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    FootprintEntry[] fps=null;
                    synchronized (popupLock) {
                        popUp.dispose();
                        popUp = previousPopup;
                        previousPopup = null;

                        FootprintsListPopup form = (FootprintsListPopup) popUp;
                        fps = form.getSelectedFootprints();
                    }

                    if (fps.length > 0) {
                        midlet.syncLocalFootprints(fps);
                    }
                }
                break;

            // Drops the popup and menus and, when a friend is selected, centres the map on that
            // friend and closes the ribbon item.
            case Event.FRIENDDETAIL_SHOWFRIEND_BUTTON:
                // Show the selected friend on the map
                if (eventID == Event.BUTTON_RELEASED) {
                    popUp = null;
                    synchronized (menuLock) {
                        menu = null;
                        submenu = null;
                    }

                    if (selectedFriend != null) {
                        System.out.println(selectedFriend.fullname);
                        friendSelected(selectedFriend);
                        ribbon.closeOpenedItem();
                    }
                }
                break;

            // Replaces the popup with the selected friend's footprint list without saving the
            // current one.
            case Event.FRIENDDETAIL_FOOTPRINTS_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    synchronized (menuLock) {
                        menu = null;
                        submenu = null;
                    }

                    if (selectedFriend != null) {
                        FriendsFootprintListPopup ff = new FriendsFootprintListPopup(this,
                                selectedFriend.fullname + "'s footprints", selectedFriend);
                        ff.initialise();
                        popUp = ff;
                    }
                }
                break;

            // Replaces the popup with the selected friend's breadcrumb list without saving the
            // current one.
            case Event.FRIENDDETAIL_BREADCRUMBS_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    synchronized (menuLock) {
                        menu = null;
                        submenu = null;
                    }

                    if (selectedFriend != null) {
                        FriendsBreadcrumbListPopup ff = new FriendsBreadcrumbListPopup(this,
                                selectedFriend.fullname + "'s breadcrumbs", selectedFriend);
                        ff.initialise();
                        popUp = ff;
                    }
                }
                break;

            // Swaps the friend's breadcrumb list for a view of the picked breadcrumb, keeping the
            // same friend.
            case Event.FRIENDDETAIL_BREADCRUMBS_LISTBOX:
                // View the picked breadcrumb
                if (eventID == Event.LISTBOX_ITEM_PRESSED) {
                    BreadCrumb bc = (BreadCrumb) data;
                    System.out.println("FentarelCanvas: got breadcrumb: " + bc);

                    synchronized (popupLock) {
                        FriendsBreadcrumbListPopup form = (FriendsBreadcrumbListPopup) popUp;
                        Friend f = form.getFriend();
                        form.dispose();
                        ViewBreadcrumbPopup ff = new ViewBreadcrumbPopup(this, f, bc);
                        ff.initialise();
                        popUp = ff;
                    }
                }
                break;

            // Closes the view and restores the saved popup, then centres the map on the breadcrumb
            // at zoom 16, stops tracking so the map stays there and adds the breadcrumb's marker.
            case Event.FRIENDDETAIL_SHOWBREADCRUMB_BUTTON:
                // Close the breadcrumb view and show it on the map
                if (eventID == Event.BUTTON_RELEASED) {
                    BreadCrumb bc = null;
                    synchronized (popupLock) {
                        ribbon.closeOpenedItem();
                        ViewBreadcrumbPopup form = (ViewBreadcrumbPopup) popUp;
                        bc = form.getBreadCrumb();
                        form.dispose();
                        popUp = previousPopup;
                        previousPopup = null;
                    }

                    // Stop tracking so the map stays on the breadcrumb
                    synchronized (backgroundLock) {
                        if (background instanceof MapBackground) {
                            MapBackground mb = (MapBackground) background;
                            mb.centerOn(bc.position, 16);
                            mb.setTrackMeMode(false);
                            mb.addBreadCrumb(bc);
                        }
                    }
                    ribbon.getSettingsIcon().trackMe(false);
                }
                break;

            // Pops the update popup and opens the new version's descriptor link; a true result
            // from the platform means the application must exit first.
            case Event.SETTINGS_DOWNLOADUPDATE_BUTTON:
                // Download the application update
                if (eventID == Event.BUTTON_RELEASED) {
                    try 
                    {
                        ApplicationUpdate appUpdate = null;
                        synchronized (popupLock) {
                            if (popUp instanceof NewVersionAvailablePopup) {
                                NewVersionAvailablePopup form = (NewVersionAvailablePopup) popUp;
                                appUpdate = form.getApplicationUpdate();
                                form.dispose();
                                popUp = previousPopup;
                                previousPopup = null;
                            }
                        }

                        if ((appUpdate != null) && (midlet.platformRequest(appUpdate.jadUrl))) 
                        {
                            midlet.exitApp();
                        }
                    } catch (ConnectionNotFoundException ex) 
                    {
                        ex.printStackTrace();
                    }
                }

                break;

            // Disposes both the register form and the login form saved under it; the login form is
            // reopened when the user is online and not logged in.
            case Event.REGISTER_CLOSE_BUTTON:
                // Close the register form
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    System.out.println("FentarelCanvas: register close button pressed");
                    synchronized (popupLock) {
                        if(previousPopup != null)
                        {
                            previousPopup.dispose();
                            previousPopup = null;
                        }
                        if (popUp != null) {
                            popUp.dispose();
                            popUp = null;
                        }
                    }
                    if (userLoggedIn == false && onlineMode == true) {
                        showLoginForm();
                    }
                }
                break;

            // Pushes the about popup over the current one.
            case Event.SETTINGS_ABOUT_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    AboutPopUp form = new AboutPopUp(this);
                    form.initialise();
                    synchronized (popupLock) {
                        previousPopup = popUp;
                        popUp = form;
                    }
                }
                break;

            // Opens the footprints icon before asking it for help, since help is shown on the
            // current icon's form.
            case Event.FORM_HELP_BUTTON:
                // Show help for the current icon
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    popUp = null;
                    if (ribbon.getCurrentIcon() instanceof FootprintsIcon) {
                        ribbon.getFootprintsIcon().open();
                    }
                    ribbon.getCurrentIcon().showHelp();
                }
                break;

            // Hides help and, for the footprints icon, closes it again with argument 2.
            case Event.FORM_CLOSEHELP_BUTTON:
                // Hide help for the current icon
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    ribbon.getCurrentIcon().hideHelp();
                    if (ribbon.getCurrentIcon() instanceof FootprintsIcon) {
                        ribbon.getCurrentIcon().close(2);
                    }
                }
                break;

            case Event.PLAYER_PANEL_BUTTONS:
                // Trip player controls
                switch (eventID) {
                    case Event.TRIPS_PLAY_BUTTON:
                        syslog.println("case Event.TRIPS_PLAY_BUTTON:");
                        midlet.pauseOrResumePlayback();
                        break;
                    case Event.TRIPS_STOP_BUTTON:
                        syslog.println("case Event.TRIPS_STOP_BUTTON:");
                        midlet.pauseOrResumePlayback();
                        break;
                    case Event.TRIPS_SKIP_BUTTON:
                        syslog.println("case Event.TRIPS_SKIP_BUTTON:");
                        midlet.skipTrack();
                        break;
                    case Event.TRIPS_BACK_BUTTON:
                        syslog.println("case Event.TRIPS_BACK_BUTTON:");
                        midlet.restartTrack();
                        break;
                    case Event.TRIPS_VOLUME_UP:
                        syslog.println("case Event.TRIPS_VOLUME_UP:");
                        midlet.volumeUp();
                        break;
                    case Event.TRIPS_VOLUME_DOWN:
                        syslog.println("case Event.TRIPS_VOLUME_DOWN:");
                        midlet.volumeDown();
                        break;
                    default:
                        break;
                }
                break;

            // Stores the login-at-startup choice on the settings icon.
            case Event.SETTINGS_LOGINSTARTUP_CHECKBOX:
                if (eventID == Event.CHECKBOX_TOGGLED) {
                    boolean loginAtStartup = (Boolean) data;
                    System.out.println("FentarelCanvas: loginAtStartup Track Me to : " + loginAtStartup);
                    ribbon.getSettingsIcon().loginAtStartup(loginAtStartup);
                }
                break;

            case Event.MENU_CANCEL_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    submenu = null;
                    menu = null;
                }
                break;

            // Each menu button builds a fresh menu that replaces any open one.
            case Event.FOOTPRINTS_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED && background != null) {
                    menu = new FootprintsMenu(this, onlineMode, footprintMode);
                    menu.initialise();
                }
                break;

            case Event.BREADCRUMB_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = new BreadcrumbMenu(this);
                    menu.initialise();
                }
                break;

            case Event.FRIENDS_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = new FriendsMenu(this);
                    menu.initialise();
                }
                break;

            case Event.SETTINGS_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = new SettingsMenu(this);
                    menu.initialise();
                }
                break;

            case Event.MESSAGE_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = new InboxMenu(this, true);
                    menu.initialise();
                }
                break;

            case Event.TRIPS_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = new TripsMenu(this);
                    menu.initialise();
                }
                break;

            case Event.TRIPS_PLAYER_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    menu = new TripsPlayerMenu(this, showPOIs);
                    menu.initialise();
                }
                break;

            // Remembers LOCAL so FOOTPRINTS_SAVE_BUTTON applies it once the footprint has started.
            case Event.FOOTPRINTS_NEW_LOCAL_SUBMENU_BUTTON:
                // New local footprint
                if (eventID == Event.BUTTON_RELEASED) {
                    submenu = null;
                    menu = null;
                    popUp = new NewFootprintPopup(this, NewFootprintPopup.LOCAL);
                    popUp.initialise();
                    footprintModeTmp = NewFootprintPopup.LOCAL;
                }

                break;

            // Refused while a footprint is running; while online and still waiting for
            // allowUserInteraction only a loading message appears, otherwise the new-footprint
            // submenu opens.
            case Event.FOOTPRINTS_MENU_NEW_BUTTON:
                // New footprint submenu
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    if (footprintMode > 0) 
                    {
                        menu = null;
                        showPopupMessage("You should stop running footprint first", 2000, true);  
                        return;
                    }
                    if (isUserAllowedToWork == false && onlineMode == true) 
                    {
                        menu = null;
                        showPopupMessage("Loading map, please wait", 2000, false);
                    }
                    else
                    {
                        synchronized (popupLock) {
                            submenu = new NewFootprintSubmenu(this, onlineMode);
                            submenu.initialise();
                        }
                    }
                }
                break;

            // Remembers LIVE so FOOTPRINTS_SAVE_BUTTON applies it once the footprint has started.
            case Event.FOOTPRINTS_NEW_LIVE_SUBMENU_BUTTON:
                // New live footprint
                if (eventID == Event.BUTTON_RELEASED) {
                    submenu = null;
                    menu = null;
                    popUp = new NewFootprintPopup(this, NewFootprintPopup.LIVE);
                    popUp.initialise();
                    footprintModeTmp = NewFootprintPopup.LIVE;
                }
                break;

            // The submenu is told whether the running footprint is paused and whether its path is
            // shown so its items reflect the current state.
            case Event.CURRENT_FOOTPRINT_MENU_BUTTON:
                // Current footprint submenu
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    submenu = new CurrentFootprintSubmenu(this, onlineMode, footprintMode);
                    System.out.println("ONline Mode" + onlineMode);
                    if (ribbon.getFootprintsIcon().getFootprintPausedMode()) {
                        ((CurrentFootprintSubmenu) submenu).setFootrprintStopped();
                    }
                    if (isPathShown) {
                        ((CurrentFootprintSubmenu) submenu).setShowPathOnMap();
                    }
                    submenu.initialise();
                }
                break;

            // Opens the options submenu.
            case Event.FOOTPRINT_OPTIONS_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    submenu = new OptionsSubmenu(this);
                    submenu.initialise();
                }
                break;

            // Refused while offline; otherwise menus close, the status element appears and takes
            // the keys.
            case Event.SHOW_STATUS_ELEMENT:
                // Show the set location element
                if (eventID == Event.BUTTON_RELEASED) {
                    if (!onlineMode) {
                        showPopupMessage("You must enable network activity before setting your status", 5000, true);
                    } else {
                        menu = null;
                        submenu = null;
                        setLocationElement.showLocationElement();
                        highlightedItem = setLocationElement;
                    }
                }
                break;

            // Zooming is done by sending the map a pound key press and release, and star for
            // zooming out below; both assume the background is a map.
            case Event.OPTIONS_ZOOM_IN:
                // Zoom in
                if (eventID == Event.BUTTON_RELEASED) {
                    ((MapBackground) background).keyPressed(KEY_POUND);
                    ((MapBackground) background).keyReleased(KEY_POUND);
                }
                break;

            case Event.OPTIONS_ZOOM_OUT:
                // Zoom out
                if (eventID == Event.BUTTON_RELEASED) {
                    ((MapBackground) background).keyPressed(KEY_STAR);
                    ((MapBackground) background).keyReleased(KEY_STAR);
                }
                break;

            // Centres the map on the last known location only when there is both a fix and a
            // location.
            case Event.SHOW_ME_ON_MAP:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    Location location = TourismRadioMIDlit.instance.getLastKnownLocation();
                    if (gotGPSFix && location != null) {
                        ((MapBackground) background).centerMeOnMap(location);
                    } else {
                        showPopupMessage("Location is not determined. Please check GPS connection", 4000, true);
                    }
                }
                break;

            // Closes menus and opens the friend search popup without saving the current popup.
            case Event.SEARCH_FRIENDS_MENU:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    submenu = null;
                    popUp = new SearchFriendsPopUp(this);
                    popUp.initialise();
                }
                break;

            // Pushes the detail form for the selected friend; nothing opens when no friend is
            // selected.
            case Event.FRIENDS_SHOW_PROFILE_MENU:
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    menu = null;
                    synchronized (popupLock) {
                        if (selectedFriend != null) 
                        {
                            previousPopup = popUp;
                            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                            popUp = new FriendDetailPopUpForm(this, selectedFriend);
                            popUp.initialise();
                        }
                    }
                }
                break;

            // Replaces the popup with a new conversation already addressed to the selected friend.
            case Event.FRIENDS_SEND_MESSAGE_MENU:
                // Compose a message to the selected friend
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    if (selectedFriend != null) {
                        CreateConversationPopup form = new CreateConversationPopup(this);
                        form.initialise();
                        form.addMessageRecipient(selectedFriend);
                        synchronized (popupLock) {
                            popUp = form;
                        }
                    }
                }
                break;

            // The mode is set before resuming so resumeLastfootprint sees it; a failed resume puts
            // it back to 0, and the canvas copies whatever mode the midlet ends with.
            case Event.FOOTPRINTS_RESUME_BUTTON_LIVE:
                // Resume the last footprint in live mode
                if (eventID == Event.BUTTON_RELEASED) 
                {
                    resetFootprintSettings();
                    midlet.setFootprintMode(NewFootprintPopup.LIVE);
                    if(midlet.resumeLastfootprint() == false)
                    {
                        midlet.setFootprintMode(0);
                    }
                    menu = null;
                    submenu = null;
                    footprintMode = midlet.getFootprintMode();
                }
                break;

            // Same sequence as the live resume, using LOCAL.
            case Event.FOOTPRINTS_RESUME_BUTTON_LOCAL:
                // Resume the last footprint in local mode
                if (eventID == Event.BUTTON_RELEASED) {

                    resetFootprintSettings();
                    midlet.setFootprintMode(NewFootprintPopup.LOCAL);
                    if (midlet.resumeLastfootprint() == false) 
                    {
                        midlet.setFootprintMode(0);
                    }
                    menu = null;
                    submenu = null;
                    footprintMode = midlet.getFootprintMode();
                }
                break;

            // Opens the submenu of friend display options.
            case Event.FRIENDS_SHOW_SUBMENU:
                if (eventID == Event.BUTTON_RELEASED) {
                    submenu = new FriendsShowSubmenu(this);
                    submenu.initialise();
                }
                break;

            // Reopens the conversation remembered from the last list selection and requests its
            // messages.
            case Event.CONVERSATION_VIEW_MENU:
                // Open the current conversation
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    if (currentConversatonHeader != null) {
                        synchronized (popupLock) {
                            popUp = new ConversationForm(this, currentConversatonHeader);
                            popUp.initialise();
                        }
                        showLoadingMessage("Fetching conversation messages...");
                        midlet.getConversation(currentConversatonHeader);
                    }
                }

                break;

            case Event.CONVERSATION_MENU:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = new ConversationFormMenu(this);
                    menu.initialise();
                }
                break;

            case Event.NOTIFICATIONS_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = new NotificationsMenu(this);
                    menu.initialise();
                }
                break;

            case Event.INBOX_MENU_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = new InboxMenu(this, false);
                    menu.initialise();
                }
                break;

            // Same effect as the right softkey outside map mode, except that the background type
            // is not checked here.
            case Event.FOOTPRINTS_SWITCH_MAP_MODE:
                // Enter map mode
                if (eventID == Event.BUTTON_RELEASED) {
                    menu = null;
                    submenu = null;
                    background.hideFooter();
                    isMapMode = true;
                    highlightedItem = background;
                }
                break;

            // Opens the friend popup menu for any event kind.
            case Event.FRIENDS_PROFILE_MENU_BUTTON:
                menu = new FriendsPopUpMenu(this);
                menu.initialise();
                break;

            // Pops and disposes the current popup like CANCEL_BUTTON, and also closes the menu for
            // any event kind.
            case Event.POPUP_CANCEL_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {

                    System.out.println("The No exit button was pressed");
                    System.out.println("FentarelCanvas: previous popup is : " + previousPopup);

                    synchronized (popupLock) {
                        PopUpForm p = popUp;
                        popUp = previousPopup;
                        previousPopup = null;

                        if (p != null) {
                            p.dispose();
                            p = null;
                        }
                    }

                }
                menu = null;
                break;

            // Drops the popup and both menus.
            case Event.FOOTPRINTS_CANCEL_BUTTON:
                if (eventID == Event.BUTTON_RELEASED) {
                    popUp = null;
                    menu = null;
                    submenu = null;
                }
                break;

            // Element id 9999 opens the options submenu the same way FOOTPRINT_OPTIONS_MENU_BUTTON
            // does.
            case 9999:
                if (eventID == Event.BUTTON_RELEASED) {
                    submenu = new OptionsSubmenu(this);
                    submenu.initialise();
                }
                break;

            default:
                break;
        }
        System.out.println("background = " + background);

    }

    /**
     * Shows the playing item's text on the trips icon and highlights the item with that id on the
     * map.
     */
    public void setCurrentlyPlayingItem(long id, String message) {
        ribbon.getTripsIcon().setCurrentlyPlayingText(message);
        repaint();
        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                MapBackground mb = (MapBackground) background;
                mb.highlightItem(id);
            }
        }
    }

    /**
     * Playback mode 0 is set on resume and 1 on pause.
     */
    public void playbackResumed() {
        ribbon.getTripsIcon().setPlaybackMode(0);
    }

    public void playbackPaused() {
        ribbon.getTripsIcon().setPlaybackMode(1);
    }

    public void playbackTrackSkipped() {
    }

    public void playbackTrackRestarted() {
    }

    /**
     * Loads the list of available trips into the trips icon.
     */
    public void loadPackageList() {
        // Before the first fix the location is null, so the trips icon gets no position.
        ribbon.getTripsIcon().setAvailableTrips(midlet.getAvailableTrips());
        // before the first fix there is no position to enable the trips with
        if (TourismRadioMIDlit.instance.getLastKnownLocation() != null)
            ribbon.getTripsIcon().setGPSPosition(TourismRadioMIDlit.instance.getLastKnownLocation());
        // The volume is reset and the map drops the closed package's items after the list reloads.
        midlet.resetVolume();

        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                ((MapBackground) background).packageClosed();
            }
        }
    }

    public void loadImages() {
        ribbon.getPhotosIcon().loadImages();
    }

    public void packageStopped() {
        ribbon.getTripsIcon().changeToPackageMode();
    }

    /**
     * Returns the map as the GPS listener, or null while the plain offline background is shown.
     */
    public GPSListener getMapLocationListener() {
        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                return (MapBackground) background;
            }
        }
        return null;
    }

    /**
     * The trips icon receives GPS updates itself.
     */
    public GPSListener getTripsLocationListener() {
        return ribbon.getTripsIcon();
    }

    public void footprintModeChanged(int mode) {
        footprintStatusOverlayIcon.setState(mode);		// assumes state id == mode id
    }

    public void setCurrentFootprintName(String footprintName) {
        ribbon.getFootprintsIcon().setNewFootprintName(footprintName);
    }

    public void setUsername(String username) {
        if (setLocationElement != null) {
            setLocationElement.setUsername(username);
        }
    }

    public void setUserStatus(String status) {
        if (setLocationElement != null) {
            setLocationElement.setUserStatus(status);
        }
    }

    public void setMapTrackMeStatus(boolean status) {
        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                ((MapBackground) background).setTrackMeMode(status);
            }
        }
    }

    /**
     * Ignored while the background is not a map.
     */
    public void setMapZoomLevel(int level) {
        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                ((MapBackground) background).setZoomLevel(level);
            }
        }
    }

    /**
     * Returns 3 when no map exists, for example while offline.
     */
    public int getMapZoomLevel() {
        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                return ((MapBackground) background).getZoomLevel();
            }
        }
        return 3;
    }

    /**
     * A null location is ignored.
     */
    public void setLastPosition(Coordinates location) {
        if (location == null) {
            return;
        }
        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                ((MapBackground) background).setLastPosition(location);
            }
        }
    }

    /**
     * Disposes and clears the current popup.
     */
    public void hideLoginAlert() {
        synchronized (popupLock) {
            popUp.dispose();
            popUp = null;
        }
    }

    /**
     * Stored so a map rebuilt in setOnlineState gets it too; the trips icon is registered to hear
     * packages opening.
     */
    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                ((MapBackground) background).setDataManager(dataManager);
            }
        }
        dataManager.addPackageOpenListener(ribbon.getTripsIcon());
    }

    /**
     * The flag is recorded even before initialisation, but the overlay icon (state 1 logged in, 0
     * not) and the login button are updated only afterwards; the button is enabled while logged
     * out.
     */
    public void setLoggedIn(boolean loggedin) {
        userLoggedIn = loggedin;


        if (canvasInitialised == false) {
            return;
        }

        if (loggedInOverlayIcon != null) {
            if (loggedin == false) {
                loggedInOverlayIcon.setState(0);
            } else {
                loggedInOverlayIcon.setState(1);
            }
        }
        ribbon.getSettingsIcon().setLoginButtonState(!loggedin);

    }

    public void setPublishStatusToFootprintStatus(boolean state) {
        ribbon.getSettingsIcon().setPublishStatusToFacebook(state);
    }

    public void setHasFacebookAccount(boolean state) {
        ribbon.getSettingsIcon().setHasFacebookAccount(state);
        ribbon.getFootprintsIcon().setHasFacebookAccount(state);
    }

    /**
     * Reads the settings default for publishing status.
     */
    public boolean getPublishStatusToFacebook() {
        return ribbon.getSettingsIcon().getPublishStatusToFacebookFromIconOnly();
    }

    public boolean getPublishFootprintsToFacebook() {
        return ribbon.getFootprintsIcon().getPublishFootprintsToFacebook();
    }

    public void setFootprintPrivacySetting(int privacySetting) {
        this.privacySetting = privacySetting;
    }

    /**
     * Maps the stored index to its string; any value outside 0 to 2 yields "Private".
     */
    public String getFootprintPrivacySetting() {
        switch (privacySetting) {
            case 0:
                return "Private";
            case 1:
                return "FriendsOnly";
            case 2:
                return "Public";
        }
        return "Private";
    }

    /**
     * Matches case-insensitively, so "friendsonly" gives 1; an unknown string is logged and
     * treated as 0, Private. The result becomes both the active value and the settings icon's
     * stored default.
     */
    public void setFootprintPrivacySetting(String setting) {
        int s = 0;
        if (setting.equalsIgnoreCase("Private")) {
            s = 0;
        } else if (setting.equalsIgnoreCase("FriendsOnly")) {
            s = 1;
        } else if (setting.equalsIgnoreCase("Public")) {
            s = 2;
        } else {
            System.out.println("FentarelCanvas: strange footprint privacy setting: " + setting);
            s = 0;
        }

        System.out.println("FentarelCanvas: FootprintPrivacySetting: " + s);
        setFootprintPrivacySetting(s);
        ribbon.getSettingsIcon().setFootprintPrivacySetting(s);
    }

    public void setPublishFootprintsToFacebook(boolean state) {
        System.out.println("FentarelCanvas: PublishFootprintsToFacebook: " + state);

        ribbon.getFootprintsIcon().setPublishFootprintsToFacebook(state);
        ribbon.getSettingsIcon().setPublishFootprintsToFacebook(state);
    }

    /**
     * Calls before initialisation are dropped entirely, so gotGPSFix stays false until a later
     * call; the GPS overlay icon shows state 1 with a fix and 0 without.
     */
    public void setGPSState(boolean gotFix) {
        

        if (canvasInitialised == false) {
            return;
        }

        gotGPSFix = gotFix;

        if (gotFix == false) {
            gpsStatusOverlayIcon.setState(0);
        } else {
            gpsStatusOverlayIcon.setState(1);
        }

    }

    /**
     * Blocks the calling thread until a login button handler wakes it. wait releases
     * modalPopUpLock, so the handler can enter, fill or clear loginData and notify. The return
     * value holds the entered credentials after the login button, or null after cancel or offline.
     * The form is disposed and the popup slot cleared before returning; previousPopup is left
     * unchanged.
     */
    public LoginData modalGetLoginDetails(String username, String password, String prompt, boolean savePasswordOnExit) {
        // Simulate a modal dialogue, the calling thread will be locked until either a login attempt succeeds or the user cancels

        synchronized (modalPopUpLock) { // Always lock in the same order as we do in processevents to avoid deadlocks

            // Display the LoginForm

            System.out.println("Inside modalGetLoginDetails");

            LoginForm p = new LoginForm(this, prompt);
            p.initialise();

            p.setUsername(username);
            p.setPassword(password);
            p.setSaveDetailsState(savePasswordOnExit);

            synchronized (popupLock) {
                inModal = true;
                popUp = p;
            }

            try {
                modalPopUpLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (popupLock) {
                inModal = false;
                popUp = null;
            }
            p.dispose();
            return this.loginData;

        }

    }

    /**
     * Sends the given credentials through the comms object first, printing any server or
     * user-change exception, then shows a login form with a loading label and waits on
     * modalPopUpLock exactly as modalGetLoginDetails does, returning loginData when a login button
     * handler wakes it.
     */
    public LoginData sendLoginDetails(String username, String password, String prompt, boolean savePasswordOnExit) {
        // Simulate a modal dialogue, the calling thread will be locked until either a login attempt succeeds or the user cancels

        synchronized (modalPopUpLock) { // Always lock in the same order as we do in processevents to avoid deadlocks

            // Display the LoginForm
            System.out.println("Inside modalGetLoginDetails");
            LoginForm p = new LoginForm(this, prompt);
            p.initialise();
            p.showLoadingLabel("Connecting to fentarel server");
            try {
                TourismRadioMIDlit.fentarelComms.sendLoginRequest(username, password);
            } catch (UserChangedException ex) {
                ex.printStackTrace();
            } catch (FentarelServerException ex) {
                ex.printStackTrace();
            }
            isLoginShown = true;

            synchronized (popupLock) {
                inModal = true;
                popUp = p;
            }

            try {
                modalPopUpLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isLoginShown = true;
            p.showLoadingLabel("Connecting to fentarel server");

            synchronized (popupLock) {
                inModal = false;
                popUp = null;
            }
            p.dispose();
            return this.loginData;

        }

    }

    /**
     * Both footprint manager calls are forwarded unchanged to the midlet.
     */
    public void startFootprintManager() {
        midlet.startFootprintManager();
    }

    public void stopFootprintManager() {
        midlet.stopFootprintManager();
    }

    /**
     * Clears the running footprint's line when the background is a map.
     */
    public void clearFootprintLine() {
        synchronized (backgroundLock) {
            if (background instanceof MapBackground) {
                MapBackground mb = (MapBackground) background;
                mb.clearFootprintLine();
            }
        }
    }

    /**
     * Adds a point to the current footprint line; this path reads background without
     * backgroundLock.
     */
    public void addPointToFootprint(Coordinates loc, byte flags) {
        if (background instanceof MapBackground) {
            MapBackground mb = (MapBackground) background;
            mb.addPointToFootprint(loc, flags);

        }
    }

    /**
     * Replaces any message or loading popup and restarts the single timer, so only the newest
     * message's timeout applies. For example, a 5000 ms message followed two seconds later by a
     * 1000 ms one disappears at three seconds, because the first timer is cancelled. The timer
     * task runs on the timer's own thread under errorLock and disposes the popup.
     */
    public void showPopupMessage(String message, int timeout, boolean isError) {
        synchronized (errorLock) {
// Set the popup
            errorPopup = new ErrorPopup(this, message, isError, false);
            errorPopup.initialise();
// Set the timer
            if (errorMessageTimer != null) {
                errorMessageTimer.cancel();
                errorMessageTimer = null;
            }
            errorMessageTimer = new Timer();
            errorMessageTimer.schedule(new TimerTask() {
                        public void run() {
                            synchronized (errorLock) {
                                if(errorPopup != null)
                                {
                                    errorPopup.dispose();
                                    errorPopup = null;
                                }
                            }
                        }
                    }, timeout);

        }
    }

    /**
     * Shows the advert, vibrates for 500 ms and schedules its removal after timeout ms, cancelling
     * any earlier advert timer so it cannot clear the new advert early.
     */
    public void showAdvert(Advert ad, int timeout) {
        synchronized (advertLock) {
// Set the popup
            advert = ad;

            midlet.getDisplay().vibrate(500);

// Set the timer
            if (advertMessageTimer != null) {
                advertMessageTimer.cancel();
                advertMessageTimer = null;
            }

            advertMessageTimer = new Timer();
            advertMessageTimer.schedule(new TimerTask() {
                        public void run() {
                            synchronized (advertLock) {
                                advert = null;
                            }
                        }
                    }, timeout);
        }
    }

    /**
     * Replaces any message with a loading popup that has no timeout; cancelling the pending timer
     * stops an earlier message's timeout from removing it, so it stays until hideLoadingMessage or
     * the next message.
     */
    public void showLoadingMessage(String message) {
        synchronized (errorLock) {
            errorPopup = new ErrorPopup(this, message, false, true);
            errorPopup.initialise();
// Cancel any pending popup timer
            if (errorMessageTimer != null) {
                errorMessageTimer.cancel();
                errorMessageTimer = null;
            }
            errorPopup.showLoadingLabel(message);
        }
    }

    /**
     * Removes whatever message popup is showing, timed messages included; the "done!" text is set
     * just before disposal, and nothing happens when none is shown.
     */
    public void hideLoadingMessage() {
        synchronized (errorLock) {
            if (errorPopup == null) {
                return;
            }

            ErrorPopup ep = errorPopup;
            ep.showOperationSuccessful("done!");
            errorPopup = null;
            ep.dispose();
            ep = null;
        }
    }

    /**
     * Assumes the register form is the popup. On success the form shows the success text and the
     * login form saved under it is disposed, so closing the register form leaves no popup; on
     * failure the message appears on the form.
     */
    public void registerComplete(boolean status, String message) 
    {
        synchronized (popupLock) 
        {            
            RegisterForm p = (RegisterForm) popUp;

            if (status) 
            {
                p.showOperationSuccessful("You have registered successfully");
                if (previousPopup != null)
                {
                    previousPopup.dispose();
                    previousPopup = null;
                }
            } 
            else 
            {
                System.out.println("FentarelCanvas: registerComplete: showing error: " + message);
                p.showError(message);
            }
        }
    }

    /**
     * The post-login tasks run after the success text is shown. A failure shows the message on the
     * login form. popUp is null when a wrong password was re-asked through modalGetLoginDetails.
     */
    public void loginComplete(boolean status, String message) 
    {
        synchronized (popupLock) 
        {            
            if (status) 
            {
                if (popUp != null) popUp.showOperationSuccessful("You have successfully logged in!");
                // Post-login work is started while popupLock is still held.
                midlet.doPostLoginTasks();
                System.out.println("LOGIN COMPLETE");
            }
            else if (popUp != null) popUp.showError(message);
        }
    }

    /**
     * Pushes the welcome form over the current popup.
     */
    public void showFirstStartUpMessage() {
        synchronized (popupLock) {
            FirstBootForm p = new FirstBootForm(this, "Welcome to Fentarel!");
            p.initialise();
            previousPopup = popUp;
            popUp = p;
        }

    }

    /**
     * The source form was popped when the upload started. On success it is disposed and a short
     * message shown; on failure it is pushed back as the popup with the error so the user can
     * retry, and a source that is not a popup form is only logged.
     */
    public void setSendingPhotoComplete(boolean status, String message, MediaImage mediaImage, FootprintPhoto photo, Object sourcePopup) 
    {        
        if (status) 
        {
            showPopupMessage("Saving footprint photo complete", 1000, false);
            if (sourcePopup != null && sourcePopup instanceof PopUpForm) 
            {
                PopUpForm po = (PopUpForm) sourcePopup;
                synchronized (popupLock) 
                {
                    po.dispose();
                }
            }
        } 
        else 
        {
            System.out.println("FentarelCanvas: unable to send file");
            if (sourcePopup != null && sourcePopup instanceof PopUpForm) 
            {
                PopUpForm po = (PopUpForm) sourcePopup;
                synchronized (popupLock) 
                {
                    previousPopup = popUp;
                    popUp = po;
                    po.showError(message);
                }
            } 
            else 
            {
                System.out.println("FentarelCanvas: souce popup is:" + sourcePopup);
            }
        }
    }

    /**
     * Code 0 reports the deletion on the current popup; code 1 shows a two-second message, as an
     * error when the deletion failed, and reloads the trip list on success. Other codes are
     * ignored.
     */
    public void fileDeleted(boolean status, String message, int code) 
    {
        if (code == 0) 
        {
            synchronized (popupLock) {
                if (popUp != null) {
                    if (status) {
                        popUp.showOperationSuccessful(message);
                    } else {
                        popUp.showError(message);
                    }
                }
            }
        } 
        else if (code == 1) 
        {
            showPopupMessage(message, 2000, !status);
            if (status) {
                loadPackageList();
            }
        }
    }

    public void folderDeleted(boolean status, String message, int code) 
    {
    }

    /**
     * Only the inherited size handling runs; element positions are not recomputed.
     */
    public void sizeChanged(int w, int h) 
    {
        super.sizeChanged(w, h);
    }

    /**
     * Copies the settings defaults for privacy and publishing back into the active footprint
     * values.
     */
    public void resetFootprintSettings() 
    {
        System.out.println("FentarelCanvas: Resetting footprint settings on footprint form close");
        setFootprintPrivacySetting(ribbon.getSettingsIcon().getFootprintPrivacySetting());
        ribbon.getFootprintsIcon().setPublishFootprintsToFacebook(ribbon.getSettingsIcon().getPublishFootprintsToFacebookIconOnly());
    }

    /**
     * Swaps the background under backgroundLock. Going online builds and initialises a new map
     * that inherits track-me, POI and path display, the stored zoom, the data manager and the last
     * valid position; going offline builds a plain background and marks the user logged out. The
     * new background is installed before the old one is disposed, so paint never draws a disposed
     * background. Going online also starts a login attempt on a new thread.
     */
    public void setOnlineState(boolean state) 
    {
        synchronized (backgroundLock) 
        {
            // Keys are moved off the old background before it is disposed.
            if (highlightedItem == background) 
            {
                highlightedItem = ribbon;
            }
            if (state) 
            {
                MapBackground mn = new MapBackground(this);
                mn.initialise();

                mn.setTrackMeMode(ribbon.getSettingsIcon().trackMe());

                mn.setShowPOIMode(showPOIs);

                mn.setShowCurrentFootprintMode(ribbon.getFootprintsIcon().getShowCurrentFootprintMode());

                mn.setZoomLevel(TourismRadioMIDlit.rmsManager.getZoomLevel());

                mn.setDataManager(dataManager);

                // Set the last position
                Location lkl = midlet.getLastKnownLocation();
                if (lkl != null && lkl.isValid()) 
                {
                    mn.setLastPosition(lkl.getQualifiedCoordinates());
                }

                FentarelBackground bk = background;
                // Placed below both header and ribbon, unlike the constructor, which placed the
                // first background directly below the header.
                mn.setPosition(0, header.getHeight() + ribbon.getHeight());
                background = mn;

                bk.dispose();
                bk = null;
            } else 
            {
                PlainBackground pb = new PlainBackground(this);
                pb.initialise();
                pb.setPosition(0, header.getHeight() + ribbon.getHeight());

                FentarelBackground bk = background;

                background = pb;
                bk.dispose();
                bk = null;
                setLoggedIn(false);
            }
        }

        onlineMode = state;
        ribbon.setOnlineState(state);
        ribbon.getSettingsIcon().setOnlineMode(state);
        ribbon.getFootprintsIcon().setOnlineMode(state);

        // The friends icon is checked for null because it may not exist.
        if (ribbon.getFriendsIcon() != null)
        {
            ribbon.getFriendsIcon().setOnlineMode(state);
        }

        if (state) 
        {
            // Login runs on its own thread so the caller is not held up by network work.
            Thread t = new Thread(new Runnable() {

                public void run() {
                    midlet.tryLogin();
                }
            });
            t.start();
        }
    }

    public final boolean getOnlineState() 
    {

        return this.onlineMode;

    }

    public void setUserPositionUpdateMode(int mode) 
    {
        ribbon.getSettingsIcon().setUserPositionUpdateMode(mode);
    }

    /**
     * The loading message stays up until setFriends hides it.
     */
    public void getFriendsList() 
    {
        System.out.println("Update friends");
        showLoadingMessage("Retrieving friends list.. (This could take a while if you are super popular!)");
        midlet.asyncGetFriendsListFromServer();
    }

    /**
     * Hides the loading message in every case; on success the ribbon list and the map markers are
     * replaced, and on failure the message is shown as an error for five seconds.
     */
    public void setFriends(boolean status, Friend[] friends, String message) 
    {
        System.out.println("FentarelCanvas: setFriends - before hideLoading message");
        hideLoadingMessage();
        System.out.println("FentarelCanvas: setFriends - after hideLoading message");

        if (status) 
        {
            ribbon.getFriendsIcon().setFriends(friends);
            synchronized (backgroundLock) 
            {
                try 
                {
                    if (background instanceof MapBackground) 
                    {
                        MapBackground mb = (MapBackground) background;
                        mb.removeAllFriends();
                        mb.addFriends(friends);
                    }
                } 
                catch (NullPointerException ex) 
                {
                    ex.printStackTrace();
                    System.out.println("public void setFriends(boolean status, Friend[] friends, String message) ");
                }

            }
        } 
        else 
        {
            showPopupMessage(message, 5000, true);
        }
    }

    /**
     * Centres the map on the friend at zoom 15 and stops tracking so the map stays there; a friend
     * without a position only produces a message. Track-me is switched off on the settings icon
     * even when no map is shown.
     */
    private void friendSelected(Friend friend) 
    {
        synchronized (backgroundLock) 
        {
            if (background instanceof MapBackground) 
            {
                MapBackground mb = (MapBackground) background;
                if (friend.position != null) 
                {
                    // Stop tracking so the map stays on the friend
                    mb.setTrackMeMode(false);

                    mb.centerOn(friend.position, 15);
                } 
                else 
                {
                    showPopupMessage(friend.fullname + " position is not determined", 2000, true);
                }
            }
        }
        ribbon.getSettingsIcon().trackMe(false);
    }

    /**
     * Leaves map mode first, then opens the friend's detail form only while the ribbon is closed;
     * the current popup is replaced without being saved.
     */
    public void friendClicked(Friend friend) 
    {
        
        if(isMapMode){
            isMapMode=false;
            background.showFooter();
            highlightedItem = ribbon;
        }
        if(ribbon.isOpen()==false)
            {
        synchronized (popupLock) 
        {
            selectedFriend = friend;
            popUp = new FriendDetailPopUpForm(this,friend);
            popUp.initialise();
        }
            }

    }
    /**
     * Pushes the detail form, saving the current popup so it can be restored.
     */
    public void friendClickedFromRibbon(Friend friend){
       
            synchronized (popupLock) 
        {
            selectedFriend = friend;
            previousPopup = popUp;
            popUp = new FriendDetailPopUpForm(this, friend);
            popUp.initialise();
        }
        
        
    }

    /**
     * The loading message appears before the null check, so a null photo leaves it showing with no
     * request made.
     */
    public void photoClicked(FootprintPhoto photo) 
    {
        showLoadingMessage("Downloading image");
        if (photo != null) 
        {
            midlet.getFullPhoto(photo);
        }
    }

    /**
     * Hides the loading message and shows the photo with its description, replacing the current
     * popup, or shows an error when no image arrived.
     */
    public void getFullPhotoResult(FootprintPhoto fb, Image photo) 
    {
        hideLoadingMessage();
        if (photo != null) 
        {
            synchronized (popupLock) 
            {                
                popUp = new PhotoPopupForm(this, fb.description, photo);
                popUp.initialise();
            }
        } 
        else 
        {
            showPopupMessage("Can't show photo, please try again later", 2000, true);

        }
    }

    /**
     * Returns early while the friends icon does not exist; otherwise updates the friend in the
     * ribbon list and on the map.
     */
    public void updateFriend(Friend friend) 
    {
        FriendsIcon icon = ribbon.getFriendsIcon();
        if (icon == null) 
        {
            return;
        }
        icon.updateFriend(friend);
        
        System.out.println("HummaCanvas: Updated friends icon");
        
        synchronized (backgroundLock) 
        {
            if (background instanceof MapBackground) 
            {
                MapBackground mb = (MapBackground) background;
                mb.updateFriend(friend);
            }
        }
        System.out.println("HummaCanvas: Updated map background");
    }

    /**
     * Success pushes the invite form filled with the results for the remembered search string;
     * failure only hides the loading message.
     */
    public void showFriendSearchResults(boolean status, Friend[] friends, String message) 
    {
        hideLoadingMessage();
        if (status) 
        {
            System.out.println("FentarelCanavs: showFriendSearchResult: " + this.friendsSearchString);
            synchronized (popupLock) 
            {
                InviteFriendForm ivp = new InviteFriendForm(this, friendsSearchString);
                ivp.initialise();
                ivp.setItems(friends);
                previousPopup = popUp;
                popUp = ivp;
            }
        }
    }

    /**
     * Reports the invitation outcome on whatever popup is in front.
     */
    public void inviteFriendResult(boolean status, String message) 
    {
        synchronized (popupLock) 
        {
            if (popUp != null) 
            {
                if (status) 
                {
                    popUp.showOperationSuccessful(message);
                } 
                else 
                {
                    popUp.showError(message);
                }
            }
        }
    }

    /**
     * Mode 2 gives the upload wording and any other mode the save wording. The current footprint
     * entry is attached because the save path writes the photo under that footprint; the form is
     * pushed over the current popup and the processing message hidden.
     */
    public void showUploadPhotoForm(ImagePair pair) {
        UploadPhotoForm up = new UploadPhotoForm(this, "Upload photo to fentarel.com?", pair, midlet.getLastKnownLocation());

        if (midlet.getFootprintMode() == 2) {
            System.out.println("FentarelCanvas: in live mode");
            up.setOnlineMode(true, "Upload this photo to fentarel.com?");
        } else {
            System.out.println("FentarelCanvas: in local mode");
            up.setOnlineMode(false, "Do you wish to save this photo?");
        }

        up.setFootprintEntry(midlet.getCurrentFootprintEntry());
        System.out.println("FentarelCanvas: initialising UploadPhoto");
        up.initialise();
        System.out.println("FentarelCanvas: setting popup");

        synchronized (popupLock) {
            previousPopup = popUp;
            popUp = up;
        }

        hideLoadingMessage();

    }

    /**
     * Display and flag are restored first so the canvas repaints and takes keys again even when
     * capture failed. A processed image opens the upload form for footprint photos or the
     * breadcrumb form otherwise.
     */
    public void photoTaken(boolean status, CameraCanvas canvas, boolean footprintPhoto) {
        synchronized (imageCapturerLock) {
            midlet.getDisplay().setCurrent(this);
            imageCapturerOpen = false;
        }

        if (status) {
            showLoadingMessage("Processing image");
            ImagePair pair = canvas.processPhoto();

            if (pair != null) {
                if (footprintPhoto) {
                    showUploadPhotoForm(pair);
                } else {
                    // Create a breadcrumb
                    showCreateBreadCrumbForm(pair);


                }
            }
        } else {
            showPopupMessage("Unable to take and save photo", 5000, true);
        }
    }

    /**
     * Restores this canvas when the camera closes without a photo.
     */
    public void cameraClosed(CameraCanvas canvas) {
        synchronized (imageCapturerLock) {
            midlet.getDisplay().setCurrent(this);
            imageCapturerOpen = false;
        }
    }

    /**
     * Hides the loading message; success briefly shows the message and draws the returned points
     * as a new footprint line on the map, and failure shows it as an error for five seconds.
     */
    public void setFootprintPoints(boolean status, FootprintEntry footprint, FootprintPoint[] footprintPoints, String message) {
        hideLoadingMessage();
        if (status) {
            showPopupMessage(message, 1000, !status);

// If we managed to return some footprint points then draw the footprint on the map
            if (footprintPoints != null) {
                synchronized (backgroundLock) {
                    if (background instanceof MapBackground) {
                        System.out.println("FentarelCanvas: adding footprint to background");
                        MapBackground mb = (MapBackground) background;
                        mb.addFootprint(footprint, footprintPoints,true);
                    }
                }
            }
        } else {
            showPopupMessage(message, 5000, !status);
        }
    }

    /**
     * Replaces the popup with the footprint's form without saving the current one.
     */
    public void footprintClicked(FootprintEntry footprint) {
        FriendFootprintForm form = new FriendFootprintForm(this, footprint);
        form.initialise();

        synchronized (popupLock) {
            popUp = form;
        }
    }

    /**
     * Photos are attached only when the result is non-null and the background is a map.
     */
    public void attachPhotosToFootprint(FootprintEntry footprint, FootprintPhoto[] footprintPhotos) {

// If we managed to return some footprint photos then we can attach them to the footprint on the map
        if (footprintPhotos != null) {
            synchronized (backgroundLock) {
                if (background instanceof MapBackground) {
                    System.out.println("FentarelCanvas: attaching footprint images to background");
                    MapBackground mb = (MapBackground) background;
                    mb.attachPhotosToFootprint(footprint, footprintPhotos);
                }
            }
        }

    }

    // Notifications Management
    public void getConversationHeadersResult(boolean status, final ConversationHeader[] conversationList, final String message) {
        // A failed fetch leaves the existing headers unchanged.
        if (status) {
            NotificationsIcon icon = ribbon.getNotificationsIcon();
            if (icon != null) {
                icon.replaceConversationHeaders(conversationList);
            }
        }

    }
    // Notifications Management
    public void getConversationResult(boolean status, Conversation conversation, String message) {
        // The conversation is placed into the form only if the conversation form is still the
        // popup; it is marked read in the notifications icon either way.
        this.hideLoadingMessage();
        if (status) {
            synchronized (popupLock) {
                if (popUp instanceof ConversationForm) {
                    ConversationForm form = (ConversationForm) popUp;
                    form.setConversation(conversation);
                }
            }
            NotificationsIcon icon = ribbon.getNotificationsIcon();
            if (icon != null) {
                icon.markAsRead(conversation);
            }
        }
    }

    /**
     * Success closes the form and restores the saved popup, then confirms; failure shows the error
     * on the form.
     */
    public void addToConversationResult(boolean status, String message) {
        synchronized (popupLock) {
            if (status) {
                popUp.dispose();
                popUp = previousPopup;
            } else {
                popUp.showError(message);
            }
        }
        if (status) {
            showPopupMessage("Message sent successfully!", 3000, false);
        }
    }

    /**
     * Returns the conversation of the form in front, or null when another popup or none is
     * showing.
     */
    public Conversation getCurrentConversation() {
        synchronized (popupLock) {
            if (popUp instanceof ConversationForm) {
                ConversationForm form = (ConversationForm) popUp;
                return form.getConversation();
            }
            return null;
        }

    }
    // Notifications Management

    public void createConversationResult(boolean status, Conversation conversation, String message) {
        // Hides the loading message and closes the new-conversation form whatever the status.
        hideLoadingMessage();
        synchronized (popupLock) {
            popUp.dispose();
            popUp = previousPopup;
        }
    }
    // Notifications Management
    public void addNotifications(Notification[] notifications) {
        // Ignored while the notifications icon does not exist.
        NotificationsIcon icon = ribbon.getNotificationsIcon();
        if (icon == null) {
            return;
        }

        icon.addNotifications(notifications);
    }

    // Notifications Management
    public void replaceConversationHeaders(ConversationHeader[] conversations) {
        NotificationsIcon icon = ribbon.getNotificationsIcon();
        if (icon == null) {
            return;
        }
        icon.replaceConversationHeaders(conversations);
    }

    /**
     * Builds the breadcrumb form with the publicity chosen before capture, shows an error on it
     * when there is no image, pushes it and hides the processing message.
     */
    private void showCreateBreadCrumbForm(ImagePair pair) {
        CreateBreadCrumbPopup form = new CreateBreadCrumbPopup(this, pair, breadcrumbPublicity);
        form.initialise();

        if (pair == null) {
            form.showError("Unable to process the image. Please take it again.");
        }

        synchronized (popupLock) {
            previousPopup = popUp;
            popUp = form;
        }

        hideLoadingMessage();
    }

    /**
     * The form was popped before the upload. Success disposes it with a short confirmation;
     * failure pushes it back with the error, and a source that is not a popup form is only logged.
     */
    public void createdBreadCrumbResult(boolean status, BreadCrumb breadcrumb, String message, Object sourcePopup) {
        if (status) {
            showPopupMessage("Saving breadcrumb complete", 1000, false);
            if (sourcePopup != null && sourcePopup instanceof PopUpForm) {
                PopUpForm po = (PopUpForm) sourcePopup;
                synchronized (popupLock) {
                    po.dispose();
                }
            }
        } else {
            System.out.println("FentarelCanvas: unable to save breadcrumb");
            if (sourcePopup != null && sourcePopup instanceof PopUpForm) {
                PopUpForm po = (PopUpForm) sourcePopup;
                synchronized (popupLock) {
                    previousPopup = popUp;
                    popUp = po;
                    po.showError(message);
                }
            } else {
                System.out.println("FentarelCanvas: souce popup is:" + sourcePopup);
            }
        }
    }

    /**
     * Replaces the popup with a view of the breadcrumb, passing its owner as looked up by the
     * midlet from the breadcrumb's user id.
     */
    public void breadcrumbClicked(BreadCrumb bc) {
        synchronized (popupLock) {
            ViewBreadcrumbPopup ff = new ViewBreadcrumbPopup(this, midlet.getFriendById(bc.userId), bc);
            ff.initialise();
            popUp = ff;
        }
    }

    /**
     * Pushes the new-version popup; SETTINGS_DOWNLOADUPDATE_BUTTON acts on it.
     */
    public void showUpdateAvailable(ApplicationUpdate appUpdate) {

        synchronized (popupLock) {
            previousPopup = popUp;
            NewVersionAvailablePopup ff = new NewVersionAvailablePopup(this, appUpdate);
            ff.initialise();
            popUp = ff;
        }
    }

    /**
     * Asks the map to set itself up; nothing happens while the plain background is shown.
     */
    public void initMap() {
        if (background instanceof MapBackground) {
            MapBackground mb = (MapBackground) background;
            mb.initMap();
        }
    }

    /**
     * Prefills the login form with the stored username and password and pushes it over the current
     * popup.
     */
    private void showLoginForm() {
        LoginForm p = new LoginForm(this, "Enter your username and password");
        p.initialise();
        p.setUsername(TourismRadioMIDlit.rmsManager.getUsername());
        p.setPassword(TourismRadioMIDlit.rmsManager.getPassword());

        synchronized (popupLock) {
            previousPopup = popUp;
            popUp = p;
        }

    }
}
