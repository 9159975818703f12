/*
 * Drives the Footprints features end to end on the emulated phone, by key presses, pointer touches
 * and events sent straight to form elements, then checks the app's state through reflection, the
 * files on the memory card and text queries to the server. JUnit runs the tests in name order, and
 * they share state: the user registered once in startPhone, the latitude that step advances, and
 * the current footprint, which each test takes over from the one before. So j16 resumes the live
 * footprint j14 started, and the z tests run last because they change or close what the others
 * use. The helpers hold the menu paths, so a change to the menu order must be made there.
 */
package SelmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SelmeVel.footprint.FootprintEntry;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.FentarelRibbon;
import com.fentarel.ui.formelements.FormElement;
import com.fentarel.ui.popups.UploadPhotoForm;
import com.fentarel.ui.ribbon.footprints.FootprintsIcon;
import java.io.File;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Footprints as a user runs them (jobs J13-J20, J37): the form, new, recording, resume, pause, photos, sync, path. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FootprintJobsTest {

    /**
     * The registered user's id as the server gives it, used in every server query on that user's
     * footprints.
     */
    static String user;
    /**
     * The phone's latitude, shared by all tests; step raises it before each new fix, so no two
     * fixes in the run repeat.
     */
    static double lat = 50.0600;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        String reply = Phone.register("walker", "secret");
        // Keeps only the digits after "User.UserId: "; (?s) lets .* run across line breaks. For a
        // reply holding "User.UserId: 42" the result is "42". With no such text, replaceAll leaves
        // the whole reply.
        user = reply.replaceAll("(?s).*User.UserId: (\\d+).*", "$1");
        Phone.press(Phone.SOFT_RIGHT); // welcome: Close
        Phone.type("walker");
        Phone.press(Phone.DOWN);
        Phone.type("secret");
        keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Login
        Phone.waitFor("the login", new Phone.Check() {
            public boolean ok() throws Exception {
                Object popUp = Phone.field(Phone.canvas(), "popUp");
                // Login counts as done only once the comms layer has a non-zero user id and the
                // open popup reports success. The popup alone could still be the one from before
                // the login.
                return TourismRadioMIDlit.fentarelComms.getUserID() != 0 && popUp != null
                    && Boolean.TRUE.equals(Phone.field(popUp, "operationSuccessful"));
            }
        });
        Phone.press(Phone.FIRE); // "You have successfully logged in": Close
        // Gives the app a first fix, so the footprints started by the later tests have a location
        // from the start.
        step();
    }

    static void keys(int... k) throws Exception {
        for (int i = 0; i < k.length; i++) {
            Phone.press(k[i]);
        }
    }

    /** Moves the phone 50 m north and waits until the GPS stand-in has read the fix. */
    static void step() throws Exception {
        lat += 0.00045;
        Phone.moveTo(lat, 19.9375);
        Phone.waitFor("the fix " + lat, new Phone.Check() {
            public boolean ok() throws Exception {
                return TourismRadioMIDlit.instance.getLastKnownLocation() != null
                    && Math.abs(TourismRadioMIDlit.instance.getLastKnownLocation().getQualifiedCoordinates().getLatitude() - lat) < 1e-6;
            }
        });
        Thread.sleep(500);
    }

    static FootprintsIcon icon() throws Exception {
        return ((FentarelRibbon) Phone.field(Phone.canvas(), "ribbon")).getFootprintsIcon();
    }

    static FootprintEntry current() {
        return TourismRadioMIDlit.instance.getCurrentFootprintEntry();
    }

    static File card() {
        return new File(Phone.card, current().filename.substring(current().filename.lastIndexOf('/') + 1));
    }

    /** A click on an element of the Footprints form, as FIRE on it does. */
    static void click(String field, int event, Object data) throws Exception {
        // Fetches the element from the open form by its field name and hands it to the canvas's
        // event handler, so no focus moves or key navigation are needed.
        Phone.canvas().eventOccurred(event, (FormElement) Phone.field(icon().getForm(), field), data);
    }

    /** Waits until no message is shown (a message swallows the keys). */
    static void idle() throws Exception {
        Phone.waitFor("the message to go", new Phone.Check() {
            public boolean ok() throws Exception {
                // A shown message sits in the canvas's errorPopup field. Its clearing to null is
                // the sign that key presses reach the menu again.
                return Phone.field(Phone.canvas(), "errorPopup") == null;
            }
        });
    }

    /**
     * downs picks the entry of the current footprint's submenu. The callers use 0 for Pause or
     * Start, 1 for Stop, 3 for Show Path on Map and 4 for Sync with server.
     */
    static void openCurrentFootprintItem(int downs) throws Exception {
        idle();
        keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // menu: the current footprint
        for (int i = 0; i < downs; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Stops the running footprint and starts a new local one with the name given. */
    static void startNewLocal(String name) throws Exception {
        openCurrentFootprintItem(1); // Stop
        keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE, Phone.FIRE); // Add new Footprint, Start New Local
        // Nine CLEAR presses erase the suggested name from the end before the new name is typed.
        for (int i = 0; i < 9; i++) {
            Phone.press(Phone.CLEAR);
        }
        Phone.type(name);
        Phone.press(Phone.SOFT_LEFT); // Save
    }

    @Test
    public void j13_footprintsFormStartsALiveFootprint() throws Exception {
        final FentarelRibbon ribbon = (FentarelRibbon) Phone.field(Phone.canvas(), "ribbon");
        // The point 12 pixels from the left, 10 below the ribbon's top, lands on the Footprints
        // icon. The same touch opens the form and closes it.
        Phone.canvas().pointerPressed(12, ribbon.getYPosition() + 10); // touch the Footprints icon
        Phone.waitFor("the form's mode radio", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(icon().getForm(), "showLocalFootprintsButton") != null;
            }
        });
        Thread.sleep(500); // the form is built on its own thread
        // Picks the Live mode, so the footprint started next gets mode 2, the live mode here. A
        // local one gets 1, and 0 means none is running.
        click("footprintModes", 7, new Integer(2)); // Live
        click("newFootprintButton", 1, null);
        assertTrue(icon().isEditMode());
        click("saveFootprintButton", 1, null); // the form's own Save, same id as the popup's
        assertEquals(2, TourismRadioMIDlit.instance.getFootprintMode());
        assertEquals("defaultFootprint", current().name);
        // Only the layout shown while a footprint records has a pause button, so a non-null field
        // shows that the layout changed.
        assertTrue(Phone.field(icon().getForm(), "pauseButton") != null); // the start layout
        click("stopButton", 1, null);
        assertEquals(0, TourismRadioMIDlit.instance.getFootprintMode());
        Phone.canvas().pointerPressed(12, ribbon.getYPosition() + 10); // close the form
        assertFalse(ribbon.isOpen());
    }

    @Test
    public void j14_newLiveFootprintFromTheMenuIsRecordedOnTheServer() throws Exception {
        keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // Add new Footprint, Start New Live
        keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // privacy: Public
        Phone.press(Phone.SOFT_LEFT); // Save
        assertEquals(2, TourismRadioMIDlit.instance.getFootprintMode());
        final String name = current().name;
        step();
        step();
        // Polls the server until the footprint is registered and holds three points. Both steps
        // above must have sent their fix.
        Phone.waitFor("the points on the server", new Phone.Check() {
            public boolean ok() throws Exception {
                return current().onServer && Phone.server("op=GetFootprintLevelPoints&o=props&FootprintId=" + current().serverID)
                    .indexOf("Points._count: 3") > 0;
            }
        });
        String fps = Phone.server("op=GetFootprints&o=props&UserId=" + user);
        // Passing fps as the message prints the server's whole reply when the name or the Public
        // setting is missing.
        assertTrue(fps, fps.indexOf("Name: " + name) > 0 && fps.indexOf("Publicity: Public") > 0);
        // A live footprint is written to the card's file too, not only sent to the server.
        assertTrue(card().length() > 0);
    }

    @Test
    public void j16_resumeLastFootprint() throws Exception {
        // The GUID is read before Stop, because the resumed footprint must carry the same one.
        String guid = current().guid;
        openCurrentFootprintItem(1); // Stop
        assertEquals(0, TourismRadioMIDlit.instance.getFootprintMode());
        keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // Resume, ..Live
        assertEquals(2, TourismRadioMIDlit.instance.getFootprintMode());
        assertEquals(guid, current().guid); // the server finds it by its GUID at the next point
    }

    @Test
    public void j17_pauseStopsRecording() throws Exception {
        File f = card();
        // The file's size before the pause. A step while paused must leave it unchanged, and a
        // step after Start must make it grow.
        long size = f.length();
        openCurrentFootprintItem(0); // Pause
        assertTrue(icon().getFootprintPausedMode());
        step();
        assertEquals(size, f.length());
        openCurrentFootprintItem(0); // Start
        step();
        assertTrue(f.length() > size);
    }

    @Test
    public void j18_photoIsUploadedAndADeletedOneIsNotKept() throws Exception {
        final FentarelCanvas c = Phone.canvas();
        idle();
        // Key '7' opens the camera, and FIRE takes the picture, which brings up the upload form.
        Phone.press('7');
        Phone.press(Phone.FIRE); // the camera's Capture
        Phone.waitFor("the photo form", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(c, "popUp") instanceof UploadPhotoForm;
            }
        });
        Phone.type("square");
        Phone.press(Phone.SOFT_LEFT); // Yes: upload
        Phone.waitFor("the photo on the server", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.server("op=GetFootprintPhotos&o=props&FootprintId=" + current().serverID).indexOf("Description: square") > 0;
            }
        });
        File photos = new File(Phone.card, "photos");
        // After the upload, the photos folder holds exactly one file. The deletion below must
        // leave that count at one.
        assertEquals(1, photos.list().length);
        idle();
        Phone.press('7');
        Phone.press(Phone.FIRE);
        Phone.waitFor("the photo form", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(c, "popUp") instanceof UploadPhotoForm;
            }
        });
        Phone.press(Phone.SOFT_RIGHT); // Delete
        Phone.waitFor("the deletion", new Phone.Check() {
            public boolean ok() throws Exception {
                return Boolean.TRUE.equals(Phone.field(Phone.field(c, "popUp"), "operationSuccessful"));
            }
        });
        Phone.press(Phone.FIRE); // Close
        assertFalse(Phone.field(c, "popUp") instanceof UploadPhotoForm);
        assertEquals(1, photos.list().length); // the deleted photo is neither on the card nor in an image list
    }

    @Test
    public void j19_localFootprintSyncs() throws Exception {
        startNewLocal("town");
        assertEquals(1, TourismRadioMIDlit.instance.getFootprintMode());
        step();
        // Before the sync, the server's list for this user must not yet hold "town", so the wait
        // below only passes because of the sync.
        assertTrue(Phone.server("op=GetFootprints&o=props&UserId=" + user + "&u=" + user).indexOf("Name: town") < 0);
        openCurrentFootprintItem(4); // Sync with server
        Phone.waitFor("the local footprint on the server", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.server("op=GetFootprints&o=props&UserId=" + user + "&u=" + user).indexOf("Name: town") > 0;
            }
        });
    }

    @Test
    public void j20_pathShownOnTheMap() throws Exception {
        openCurrentFootprintItem(3); // Show Path on Map
        Object map = Phone.field(Phone.canvas(), "background");
        // Show Path on Map sets the map's showPath flag. The step that follows must add at least
        // one line to its pathLines.
        assertEquals(Boolean.TRUE, Phone.field(map, "showPath"));
        step();
        assertTrue(((java.util.Vector) Phone.field(map, "pathLines")).size() > 0);
    }

    @Test
    public void j40_footprintSyncLeavesAStoppedFootprintManagerStopped() throws Exception {
        Object manager = Phone.field(TourismRadioMIDlit.instance, "footprintManager");
        FootprintEntry synced = new FootprintEntry();
        synced.serverID = 24; // the server gave it an ID
        synced.filename = "file:///Memory Card/Fentarel/sync24a"; // no such file: nothing to rewrite
        // With the manager stopped first, a completed sync must leave it stopped. After a start,
        // the second call must leave it running.
        TourismRadioMIDlit.instance.stopFootprintManager(); // as the menu's pause does
        TourismRadioMIDlit.instance.syncLocalFootprintComplete(true, synced, null, "");
        assertEquals(Boolean.FALSE, Phone.field(manager, "enabled"));
        synced.filename = "file:///Memory Card/Fentarel/sync24b";
        TourismRadioMIDlit.instance.startFootprintManager();
        TourismRadioMIDlit.instance.syncLocalFootprintComplete(true, synced, null, "");
        assertEquals(Boolean.TRUE, Phone.field(manager, "enabled"));
    }

    @Test
    public void j41_photoIdIsUpdatedAfterAnUpdateBeforeTheListExisted() throws Exception {
        FootprintEntry footprint = new FootprintEntry();
        footprint.guid = "list24";
        // The list file does not exist yet, so this first update must change nothing and must not
        // fail.
        SelmeVel.media.ImageCapture.updateFootprintImageList(footprint, "a.jpg", 5); // no list yet: nothing to update
        SelmeVel.media.ImageCapture.writeFootprintImageList(footprint, "a.jpg", 0, 0, "");
        SelmeVel.media.ImageCapture.updateFootprintImageList(footprint, "a.jpg", 7); // the server's photo id
        // Reads the list back field by field, in the order writeFootprintImageList writes it. The
        // third field is the photo id, 7 after the update.
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(new File(Phone.card, "photos/selmevel-list24")));
        assertEquals(2, in.readShort());
        assertEquals("a.jpg", in.readUTF());
        assertEquals(7, in.readLong());
        in.close();
    }

    /** Points for the server: count of them, one second apart from time t. */
    static java.util.Vector points(int count, int t) {
        // Builds count points at one fixed position, with timestamps t, t+1, …, t+count-1.
        // points(15, 1700000000) ends at 1700000014, the value k1 expects back.
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < count; i++) {
            SelmeVel.footprint.FootprintPoint p = new SelmeVel.footprint.FootprintPoint();
            p.lat = "50.07";
            p.lon = "19.94";
            p.timestamp = t + i;
            v.addElement(p);
        }
        return v;
    }

    @Test
    public void k1_fifteenPointsSentAsFinalCloseTheFootprint() throws Exception {
        String fp = Phone.server("op=SaveFootprint&o=props&UserId=" + user + "&Guid=fifteen&Name=fifteen&TimeZoneOffset=0");
        // Takes the new footprint's id from the reply, the same way startPhone takes the user id.
        final String id = fp.replaceAll("(?s).*Footprint.FootprintId: (\\d+).*", "$1");
        // The points are sent while the comms layer is free, so they do not wait behind a transfer
        // the phone has already started.
        Phone.waitFor("the network to be free", new Phone.Check() {
            public boolean ok() {
                return !SelmeVel.net.FentarelComms.busy;
            }
        });
        final int[] last = {-1};
        TourismRadioMIDlit.fentarelComms.saveFootprintPoints(Long.parseLong(id), points(15, 1700000000), true,
            new SelmeVel.net.Listeners.SaveFootprintPointsListener() {
                public void saveFootprintPointsResult(boolean success, int lastServerTime, String message) {
                    last[0] = lastServerTime;
                }
            });
        // This check follows the call at once. It passes only if the listener has run before
        // saveFootprintPoints returns, with the last point's time as the server's last time.
        assertEquals(1700000014, last[0]);
        String fps = Phone.server("op=GetFootprints&o=props&UserId=" + user + "&u=" + user);
        String n = fps.replaceAll("(?s).*Footprints\\.(\\d+)\\.FootprintId: " + id + "\r.*", "$1");
        assertTrue(fps, fps.indexOf("Footprints." + n + ".IsFinal: true") > 0);
    }

    @Test
    public void k2_syncRejectedByTheServerIsNoSuccess() throws Exception {
        FootprintEntry gone = new FootprintEntry(); // its footprint was deleted on the server
        gone.name = "gone";
        gone.guid = "gone";
        gone.onServer = true;
        // Marks the entry as known to the server under an id the server should refuse. That
        // refusal must come back as a failure.
        gone.serverID = 99999;
        // Holds null until the listener runs, so the wait below ends only when the result arrives.
        final Boolean[] result = {null};
        TourismRadioMIDlit.fentarelComms.asyncSendLocalFootprint(gone, points(2, 1700001000), new SelmeVel.dto.FootprintPhotoRecord[0], "Private",
            new SelmeVel.net.Listeners.FootprintSyncListener() {
                public void syncLocalFootprintComplete(boolean success, FootprintEntry entry, SelmeVel.dto.MediaImage[] images, String message) {
                    result[0] = Boolean.valueOf(success);
                }
            });
        Phone.waitFor("the sync's result", new Phone.Check() {
            public boolean ok() {
                return result[0] != null;
            }
        });
        assertEquals(Boolean.FALSE, result[0]);
    }

    @Test
    public void k3_footprintFileReadsItsSecondRecordsTime() throws Exception {
        java.util.Vector pts = SelmeVel.footprint.FootprintManager.getFootprintPoints(current());
        // The file's lasttime must equal the timestamp of the second point in the same file, index
        // 1.
        assertEquals(((SelmeVel.footprint.FootprintPoint) pts.elementAt(1)).timestamp, FootprintEntry.fromFile(current().filename).lasttime);
    }

    @Test
    public void k4_footprintNamedWithACommaIsResumed() throws Exception {
        // A comma in the name must survive the Stop and the Resume Local, which look the stored
        // footprint up again.
        startNewLocal("old,town");
        assertEquals("old,town", current().name);
        openCurrentFootprintItem(1); // Stop
        keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE); // Resume, ..Local
        assertEquals(1, TourismRadioMIDlit.instance.getFootprintMode());
        assertEquals("old,town", current().name);
    }

    /** Issue 26, find 48: a refused resume (another user's footprint) leaves no footprint running, so a new one may start. Runs last: it changes the stored footprint. */
    @Test
    public void z26_refusedResumeLeavesNewFootprintsAllowed() throws Exception {
        openCurrentFootprintItem(1); // Stop
        FootprintEntry f = TourismRadioMIDlit.rmsManager.getCurrentFootprint();
        // Gives the stored footprint another user's id, with a non-zero server id, so the resume
        // below is refused.
        f.userID = 999; // started on this phone by someone else, on the server
        if (f.serverID == 0) f.serverID = 1;
        TourismRadioMIDlit.rmsManager.saveCurrentFootprint(f);
        idle();
        keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE); // Resume, ..Local
        // After the refusal, no footprint may be running: mode 0.
        assertEquals(0, TourismRadioMIDlit.instance.getFootprintMode());
        idle();
        keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE); // Add new Footprint
        // The open submenu shows that Add new Footprint was accepted after the refused resume.
        assertTrue(Phone.field(Phone.canvas(), "submenu") != null);
    }

    /** Issue 27, find 22: the Footprints form closed straight after it opens waits for its builder thread, which does not fail. */
    @Test
    public void z27_footprintsFormClosedAtOnceIsDisposed() throws Exception {
        idle();
        final FentarelRibbon ribbon = (FentarelRibbon) Phone.field(Phone.canvas(), "ribbon");
        final java.util.Vector failed = new java.util.Vector();
        // Keeps the old handler so the finally block can put it back. The new handler only
        // collects exceptions whose stack passes through FootprintsForm, and prints every one.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                if (java.util.Arrays.toString(e.getStackTrace()).indexOf("FootprintsForm") >= 0) failed.addElement(e);
            }
        });
        try {
            for (int i = 0; i < 3; i++) {
                Phone.canvas().pointerPressed(12, ribbon.getYPosition() + 10); // touch the Footprints icon
                // The second touch comes at once, while the form's builder thread may still be
                // running. That is the case this test checks.
                Phone.canvas().pointerPressed(12, ribbon.getYPosition() + 10); // and again at once: close
                assertFalse(ribbon.isOpen());
                Thread.sleep(1000); // the builder thread has long ended
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(failed.toString(), 0, failed.size());
        // A null footprintModesLabel shows that the form was disposed after the builder thread
        // ended, and not built again afterwards.
        assertEquals(null, Phone.field(icon().getForm(), "footprintModesLabel"));
    }
}
