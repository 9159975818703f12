/*
 * Drives a new user's first run through key presses, with the methods run in name order so each
 * one starts from the screen the one before left behind. The helpers read internal fields of the
 * canvas, forms and MIDlet through Phone.field to find the current pop-up and the focused element,
 * and to count the advert position listeners. They also type text one key at a time, as on a
 * keypad. The sequence runs from the welcome form through registration, then switches network
 * activity off and on with two logins. It ends with a pause, a resume and an exit, after which the
 * record store is reopened and checked.
 */
package SelmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import SelmeVel.util.RecordStoreManager;
import com.fentarel.ui.formelements.FormElement;
import com.fentarel.ui.popups.FirstBootForm;
import com.fentarel.ui.popups.LoginForm;
import com.fentarel.ui.popups.RegisterForm;
import com.fentarel.ui.ribbon.settings.SettingsIcon;
import java.util.Vector;
import javax.microedition.location.Coordinates;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Issue 8, as a new user runs it with keys: start-up, welcome, register with captcha, offline/online, login, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {

    /**
     * Returns whatever the canvas keeps in its popUp field; the tests read null as no pop-up on
     * screen.
     */
    static Object popUp() throws Exception {
        return Phone.field(Phone.canvas(), "popUp");
    }

    /** Id of the element that has the focus in a form or menu. */
    static int focused(Object form) throws Exception {
        // Reads the form's navigable list and its active index. A negative index, or an element at
        // that index that is not a FormElement, gives -1; otherwise the result is that element's
        // id, so index 2 holding an element of id 22 gives 22.
        Vector v = (Vector) Phone.field(form, "navigableFormElementList");
        int i = ((Integer) Phone.field(form, "activeformElement")).intValue();
        return i < 0 || !(v.elementAt(i) instanceof FormElement) ? -1 : ((FormElement) v.elementAt(i)).getElementID();
    }

    static void downTo(Object form, int id) throws Exception {
        // Presses DOWN until the wanted id has focus, at most 30 times, so an id the form never
        // reaches ends in the assertion below instead of an endless loop.
        for (int i = 0; i < 30 && focused(form) != id; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(id, focused(form));
    }

    /** Types into the focused text box as on a keypad: letters as they are, a digit by tapping its key to it. */
    static void type(String s) throws Exception {
        // Each string lists one key's characters in tap order, indexed by its digit, with the
        // digit last. '2' sits at index 3 of "abc2", so it takes four presses, and '0' takes two.
        String[] keys = {" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Anything but a digit goes to the phone as a single press of that character.
            if (!Character.isDigit(c)) {
                Phone.press(c);
                continue;
            }
            // The code pauses only for a digit that directly repeats the one before it, since both
            // are typed on the same key.
            if (i > 0 && s.charAt(i - 1) == c) {
                Thread.sleep(800); // the same key again starts a new character after the time-out
            }
            // Counts down from the digit's position to zero, which gives one press more than the
            // position.
            for (int n = keys[c - '0'].indexOf(c); n >= 0; n--) {
                Phone.press(c);
            }
        }
    }

    /**
     * Counts the positionListeners entries of the GPS engine that are the very popUpAdvertManager
     * object, compared by identity. The tests expect 0 while offline and exactly 1 once online
     * again, so a doubled registration also fails.
     */
    static int advertListeners() throws Exception {
        Vector v = (Vector) Phone.field(Phone.field(TourismRadioMIDlit.selmeVel, "gpsEngine"), "positionListeners");
        Object advert = Phone.field(TourismRadioMIDlit.instance, "popUpAdvertManager");
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            n += v.elementAt(i) == advert ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a_startUpShowsWelcome() throws Exception {
        // Every later method continues from the screen this one leaves, so it has to run first.
        Phone.start();
        Phone.moveTo(50.0617, 19.9375);
        Phone.waitFor("the welcome form", new Phone.Check() {
            public boolean ok() throws Exception {
                return popUp() instanceof FirstBootForm;
            }
        });
        // The ribbon is already built while the welcome form shows.
        assertNotNull(Phone.field(Phone.canvas(), "ribbon"));
    }

    @Test
    public void b_registerWithCaptcha() throws Exception {
        Phone.press(Phone.FIRE); // "Register"
        Phone.waitFor("the register form", new Phone.Check() {
            public boolean ok() throws Exception {
                // Waiting for okButton as well as the form type makes sure the form is set up
                // before keys are sent to it.
                return popUp() instanceof RegisterForm && Phone.field(popUp(), "okButton") != null;
            }
        });
        final RegisterForm form = (RegisterForm) popUp();
        // The captcha image must be loaded before its text is typed.
        assertNotNull(Phone.field(Phone.field(form, "captcha"), "image"));
        // Fields are filled top to bottom, with DOWN moving to the next: name, e-mail, password,
        // then the text returned by Phone.captcha.
        type("bob");
        Phone.press(Phone.DOWN);
        type("bob@example.com");
        Phone.press(Phone.DOWN);
        type("secret");
        Phone.press(Phone.DOWN);
        type(Phone.captcha(null));
        downTo(form, 42); // "New"
        Phone.press(Phone.DOWN); // the terms box
        Phone.press(Phone.FIRE);
        // Element 22 is pressed to send the form once the terms box is ticked.
        downTo(form, 22);
        Phone.press(Phone.FIRE);
        // Waits for the login state and for this exact label text, not just for any text in the
        // label.
        Phone.waitFor("registered and logged in", new Phone.Check() {
            public boolean ok() throws Exception {
                Object label = Phone.field(popUp(), "operationSuccessfulLabel"); // the login's text comes first
                return TourismRadioMIDlit.fentarelComms.isLoggedIn() && label != null
                    && "You have registered successfully".equals(((com.fentarel.ui.formelements.Label) label).getText());
            }
        });
        Phone.press(Phone.FIRE); // close the success view
        Phone.waitFor("the register form closed", new Phone.Check() {
            public boolean ok() throws Exception {
                return popUp() == null;
            }
        });
    }

    @Test
    public void c_goOffline() throws Exception {
        Object ribbon = Phone.field(Phone.canvas(), "ribbon");
        // Presses RIGHT up to 12 times, a second apart, until the current icon is the Settings
        // one; the bound stops a ribbon without that icon from looping forever.
        for (int i = 0; i < 12 && !(((com.fentarel.ui.ribbon.Ribbon) ribbon).getCurrentIcon() instanceof SettingsIcon); i++) {
            Phone.press(Phone.RIGHT);
            Thread.sleep(1000); // the ribbon takes one move a second
        }
        Object settings = Phone.field(((com.fentarel.ui.ribbon.Ribbon) ribbon).getCurrentIcon(), "form");
        downTo(settings, 43); // "Allow Network Activity"
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // "Yes"
        // Going offline must clear onlineMode, remove the friends icon from the ribbon's icons and
        // take the advert manager off the GPS listeners.
        assertEquals(Boolean.FALSE, Phone.field(Phone.canvas(), "onlineMode"));
        Vector icons = (Vector) Phone.field(ribbon, "ribbonIcons");
        assertFalse(icons.contains(Phone.field(ribbon, "friendsIcon")));
        assertEquals(0, advertListeners());
    }

    @Test
    public void d_goOnlineAndLoginWrongThenRight() throws Exception {
        // Focus is still on the network box where the previous method left it.
        Phone.press(Phone.FIRE); // the network box again
        Phone.press(Phone.FIRE); // "Yes": back online, and the login form asks (no saved credentials yet)
        Phone.waitFor("the login form", new Phone.Check() {
            public boolean ok() throws Exception {
                return popUp() instanceof LoginForm;
            }
        });
        // The first form is kept so that the wait below can tell a new LoginForm from this one by
        // identity.
        final Object first = popUp();
        type("bob");
        Phone.press(Phone.DOWN);
        type("wrong");
        // Element 13 is pressed to send the login, here with the wrong password.
        downTo(first, 13);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the login form again", new Phone.Check() {
            public boolean ok() throws Exception {
                // Passes only once a LoginForm other than the first is showing.
                return popUp() instanceof LoginForm && popUp() != first;
            }
        });
        assertFalse(TourismRadioMIDlit.fentarelComms.isLoggedIn());
        // On the second form only the password is typed; DOWN moves past the name field to it.
        Phone.press(Phone.DOWN);
        type("secret");
        downTo(popUp(), 13);
        Phone.press(Phone.FIRE);
        Phone.waitFor("logged in with the post-login tasks run", new Phone.Check() {
            public boolean ok() throws Exception {
                // A non-null master friends list is taken as the sign that the tasks after login
                // have run.
                return TourismRadioMIDlit.fentarelComms.isLoggedIn() && TourismRadioMIDlit.instance.getMasterFriendsList() != null;
            }
        });
        assertEquals(Boolean.TRUE, Phone.field(Phone.canvas(), "onlineMode"));
        // Exactly one advert listener is expected after going offline and back online.
        assertEquals(1, advertListeners());
    }

    @Test
    public void e_pauseResumeAndExitSaves() throws Exception {
        // A last known location is needed so that the saved position can be checked after the
        // exit.
        Phone.waitFor("a GPS fix", new Phone.Check() {
            public boolean ok() throws Exception {
                return TourismRadioMIDlit.instance.getLastKnownLocation() != null;
            }
        });
        // Pauses and then starts the MIDlet through MIDletBridge; midletPaused must be false again
        // afterwards.
        MIDletBridge.getMIDletAccess(TourismRadioMIDlit.instance).pauseApp();
        MIDletBridge.getMIDletAccess(TourismRadioMIDlit.instance).startApp();
        assertEquals(Boolean.FALSE, Phone.field(TourismRadioMIDlit.instance, "midletPaused"));
        // The zoom is read before the exit so it can be compared with the saved one.
        int zoom = Phone.canvas().getMapZoomLevel();
        Phone.press(Phone.SOFT_LEFT); // "Menu"
        downTo(Phone.field(Phone.canvas(), "menu"), 1); // "Exit"
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // "Yes"
        // rmsManager going to null is taken as the end of the exit.
        Phone.waitFor("the exit", new Phone.Check() {
            public boolean ok() {
                return TourismRadioMIDlit.rmsManager == null;
            }
        });
        // A fresh RecordStoreManager must find that this is not a first boot, the name and
        // password that logged in, this zoom, and the latitude set in the first method to within
        // 1e-4.
        RecordStoreManager rms = new RecordStoreManager(); // what the next start reads
        rms.openRecStore();
        assertFalse(rms.isFirstBoot());
        assertEquals("bob", rms.getUsername());
        assertEquals("secret", rms.getPassword());
        assertEquals(zoom, rms.getZoomLevel());
        Coordinates last = rms.getLastPosition();
        assertEquals(50.0617, last.getLatitude(), 1e-4);
        rms.closeRecStore();
    }
}
