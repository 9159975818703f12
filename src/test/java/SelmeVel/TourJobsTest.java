/*
 * Runs an audio tour through key presses on a phone that startPhone sets up once. startPhone
 * installs a package built from sample clip files, dismisses the welcome and login forms, and sets
 * a position. The helpers reach the ribbon, the Guides list, the DJ's current AudioPlayer and its
 * media time through Phone.field. The methods run in name order, so j09b falls between j09 and
 * j10, and j34 comes after j33; each of the j08 to j12 and j33 steps continues from the state the
 * one before left. The j40 to j43 methods build their own DJ, AudioPlayer, PlaylistManager or list
 * item and check it directly.
 */
package SelmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SelmeVel.data.PackagePair;
import SelmeVel.media.AudioPlayer;
import com.fentarel.ui.FentarelRibbon;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.ribbon.RibbonIcon;
import com.fentarel.ui.ribbon.trips.TripsForm;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import javax.microedition.media.Player;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The audio tour as a user runs it (jobs J8-J12, J33): Guides list, a tour playing by GPS, controls, stop, delete, adverts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TourJobsTest {

    /**
     * Clip bytes are grouped as in the ids array of startPhone: clips[0] holds clips 11 and 12,
     * clips[1] holds clip 21, and clips[2] holds clips 31 and 32. j33 reuses clips[1][0] as the
     * advert's audio.
     */
    static byte[][][] clips;

    @BeforeClass
    public static void startPhone() throws Exception {
        clips = new byte[3][][];
        // Each inner array names the clips of one item, read from sample/krakow/<id>.snd. For
        // example, ids[2][1] is 32, so clips[2][1] gets the bytes of 32.snd.
        int[][] ids = {{11, 12}, {21}, {31, 32}};
        for (int i = 0; i < 3; i++) {
            clips[i] = new byte[ids[i].length][];
            for (int c = 0; c < ids[i].length; c++) {
                clips[i][c] = Files.readAllBytes(new File("sample/krakow/" + ids[i][c] + ".snd").toPath());
            }
        }
        // Installed before the phone starts; j08 expects this name in the Guides list.
        PackageBuilder.install("krakow", "Krakow Main Market Square", PackageBuilder.sample(clips));
        Phone.start();
        Phone.press(Phone.SOFT_RIGHT); // welcome: Close
        Phone.press(Phone.SOFT_RIGHT); // login: Go Offline
        Phone.moveTo(50.0617, 19.9375); // inside the package, the Cloth Hall and the square
    }

    static FentarelRibbon ribbon() throws Exception {
        return (FentarelRibbon) Phone.field(Phone.canvas(), "ribbon");
    }

    static ListBox list() throws Exception {
        return ((TripsForm) ribbon().getTripsIcon().getForm()).getListbox();
    }

    static AudioPlayer player() throws Exception {
        // Returns the DJ's current player. The waits below treat null as no clip loaded.
        return (AudioPlayer) Phone.field(Phone.field(TourismRadioMIDlit.selmeVel, "dj"), "currentPlayer");
    }

    static long mediaTime() throws Exception {
        // Player.getMediaTime counts in microseconds, so 1000000 in j41 is one second.
        return ((Player) Phone.field(player(), "underlyingPlayer")).getMediaTime();
    }

    static void waitForClip(final String clip) throws Exception {
        Phone.waitFor(clip, new Phone.Check() {
            public boolean ok() throws Exception {
                // Compares the player's toString with "Clip: " followed by the clip id.
                return player() != null && player().toString().equals("Clip: " + clip);
            }
        });
    }

    @Test
    public void j08_guidesListShowsThePackage() throws Exception {
        Phone.press(Phone.RIGHT); // the Guides icon
        Phone.waitFor("the package in the list", new Phone.Check() {
            public boolean ok() throws Exception {
                // Only one package is installed, so the list must settle at exactly one item.
                return list() != null && list().getItemCount() == 1;
            }
        });
        PackagePair pair = (PackagePair) list().getSelectedItem();
        assertEquals("Krakow Main Market Square", pair.name);
        // The package file lies on the memory card, in the Fentarel folder.
        assertTrue(pair.filename.endsWith("/Memory Card/Fentarel/krakow.trfs"));
    }

    @Test
    public void j09_tourPlaysTheClipsAtThePositionInOrder() throws Exception {
        Phone.waitFor("a GPS fix", new Phone.Check() {
            public boolean ok() throws Exception {
                // The tour is opened only after the canvas reports a fix.
                return Boolean.TRUE.equals(Phone.field(Phone.canvas(), "gotGPSFix"));
            }
        });
        Phone.press(Phone.SOFT_LEFT); // Menu
        Phone.press(Phone.SOFT_LEFT); // Select: Open
        Phone.waitFor("playback mode", new Phone.Check() {
            public boolean ok() throws Exception {
                // Leaving package mode is taken as the tour being open for playback.
                return !ribbon().getTripsIcon().isInPackageMode();
            }
        });
        // the intellipoint first, then both clips of the square (its area is the larger)
        final Vector played = new Vector();
        // Without this wait, the next one could end at once on the null player before the first
        // clip has loaded.
        Phone.waitFor("the first clip", new Phone.Check() {
            public boolean ok() throws Exception {
                return player() != null;
            }
        });
        // Each poll adds the current clip's name unless it is already listed, and the wait ends
        // once no player is left; a clip played twice is listed only once.
        Phone.waitFor("the clips to play", new Phone.Check() {
            public boolean ok() throws Exception {
                AudioPlayer p = player();
                if (p != null && !played.contains(p.toString())) played.addElement(p.toString());
                return p == null;
            }
        });
        // Vector.toString joins the names in the form "[a, b, c]".
        assertEquals("[Clip: 21, Clip: 11, Clip: 12]", played.toString());
    }

    /** Waits until the map shows the guide's two places ({@code on}), or neither of them. */
    private static void waitForPlaces(String what, final boolean on) throws Exception {
        // Builds one "name lat,lon; " entry per place on the map and searches it as text, so each
        // coordinate must print exactly as written, for example "Cloth Hall 50.0617,19.9373; ".
        Phone.waitFor(what, new Phone.Check() {
            public boolean ok() throws Exception {
                Vector places = (Vector) Phone.field(Phone.field(Phone.field(Phone.canvas(), "background"), "map"), "places");
                String shown = "";
                for (int i = 0; i < places.size(); i++) {
                    com.nutiteq.components.Place p = (com.nutiteq.components.Place) places.elementAt(i);
                    shown += p.getName() + " " + p.getWgs().getLat() + "," + p.getWgs().getLon() + "; ";
                }
                boolean cloth = shown.contains("Cloth Hall 50.0617,19.9373; ");
                boolean mary = shown.contains("St. Mary's Basilica 50.0617,19.9393; ");
                // With on false, even one of the two places still showing keeps the wait going.
                return on ? cloth && mary : !cloth && !mary;
            }
        });
    }

    @Test
    public void j10_controlsPauseResumeVolumeSkipAndPOIs() throws Exception {
        Phone.moveTo(50.0617, 19.9395); // St. Mary's Basilica, clips 31 and 32
        // Moving here must start clip 31 before the keys are tried.
        waitForClip("31");
        Phone.press(Phone.DOWN); // the player panel
        Phone.press('5'); // pause
        waitForPlaying(false);
        // While paused, the trips icon must report playback mode 1.
        assertEquals(1, ribbon().getTripsIcon().getPlaybackMode());
        long pausedAt = mediaTime();
        Phone.press('5'); // play
        waitForPlaying(true);
        assertEquals("Clip: 31", player().toString()); // goes on with the paused clip, from where it was
        // A larger media time after resuming shows that the clip went on instead of starting
        // again.
        assertTrue(mediaTime() > pausedAt);
        // Read before the key press; the wait needs exactly one step more, so a jump of two steps
        // would not pass.
        final int level = player().getVolumeControl().getLevel();
        Phone.press('2'); // volume up
        Phone.waitFor("the volume to go up", new Phone.Check() {
            public boolean ok() throws Exception {
                return player().getVolumeControl().getLevel() == level + 1;
            }
        });
        Phone.press('6'); // next track
        Phone.waitFor("clip 31 to be skipped", new Phone.Check() {
            public boolean ok() throws Exception {
                // Passes once clip 31 is no longer the current player, whether another clip took
                // over or nothing plays.
                return player() == null || !player().toString().equals("Clip: 31");
            }
        });
        Phone.press(Phone.UP);
        Phone.press(Phone.SOFT_LEFT); // Menu: Show on Map, while offline
        Phone.press(Phone.FIRE);
        Phone.waitFor("the POIs shown", new Phone.Check() {
            public boolean ok() throws Exception {
                return Boolean.TRUE.equals(Phone.field(Phone.canvas(), "showPOIs"));
            }
        });
        Phone.register("tourist", "pw"); // the map is the background online: log in as the user does
        TourismRadioMIDlit.instance.setOnlineState(true); // as Settings' "Allow Network Activity", Yes
        Phone.waitFor("the login form", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(Phone.canvas(), "popUp") instanceof com.fentarel.ui.popups.LoginForm;
            }
        });
        Phone.type("tourist");
        Phone.press(Phone.DOWN);
        Phone.type("pw");
        // Three DOWN presses move from the password field to the Login element.
        for (int i = 0; i < 3; i++) Phone.press(Phone.DOWN); // to Login
        Phone.press(Phone.FIRE);
        Phone.waitFor("logged in", new Phone.Check() {
            public boolean ok() throws Exception {
                // Also waits for the login form to close before the map is checked.
                return TourismRadioMIDlit.fentarelComms.isLoggedIn() && Phone.field(Phone.canvas(), "popUp") == null;
            }
        });
        waitForPlaces("the guide's places on the new map", true);
        SocialJobsTest.openRibbon(2); // the Guides icon again, after Friends (the POI toggle closed the ribbon)
        Phone.press(Phone.SOFT_LEFT); // Menu: Hide on Map
        Phone.press(Phone.FIRE);
        waitForPlaces("the places hidden", false);
        TourismRadioMIDlit.instance.setOnlineState(false); // offline again, as the tests after this one go on
    }

    static void waitForPlaying(final boolean playing) throws Exception {
        Phone.waitFor("playing " + playing, new Phone.Check() {
            public boolean ok() throws Exception {
                // Polls the play state until it equals the wanted one.
                return TourismRadioMIDlit.selmeVel.isPlaying() == playing;
            }
        });
    }

    @Test
    public void j11_closeStopsTheTour() throws Exception {
        Phone.press(Phone.RIGHT); // back to the Guides icon (the POI toggle closed the ribbon)
        Phone.press(Phone.SOFT_RIGHT); // Close
        Phone.waitFor("the package list", new Phone.Check() {
            public boolean ok() throws Exception {
                // Close must bring back package mode with the list of one package.
                return ribbon().getTripsIcon().isInPackageMode() && list() != null && list().getItemCount() == 1;
            }
        });
        // Closing drops both the playlist manager and the current player.
        assertEquals(null, Phone.field(TourismRadioMIDlit.selmeVel, "playlistManager"));
        assertEquals(null, player());
    }

    @Test
    public void j12_clearKeyDeletesThePackage() throws Exception {
        // DOWN puts focus on the list, so CLEAR acts on the selected package.
        Phone.press(Phone.DOWN); // the list
        Phone.press(Phone.CLEAR);
        Phone.press(Phone.FIRE); // Yes
        Phone.waitFor("the package to go", new Phone.Check() {
            public boolean ok() throws Exception {
                // The .trfs file and the folder named after the package must both be gone from the
                // card, and the list must be empty.
                return !new File(Phone.card, "krakow.trfs").exists() && !new File(Phone.card, "krakow").exists()
                    && list().getItemCount() == 0;
            }
        });
    }

    @Test
    public void j33_advertPopsUpByPosition() throws Exception {
        File dir = Files.createTempDirectory("adverts").toFile();
        // The advert package "77" holds one item: id 7, a description, GREATER_LOCATION, four
        // coordinates and clip 21 as its sound.
        PackageBuilder.build(dir, "77", "Wawel", new PackageBuilder.Item[] {new PackageBuilder.Item(7, "Visit the Wawel castle",
            PackageBuilder.GREATER_LOCATION, new double[] {50.0530, 19.9340, 50.0550, 19.9370}, new byte[][] {clips[1][0]})});
        // The position set below, 50.0540,19.9354, lies between both pairs in this line and
        // between the item's corners 50.0530,19.9340 and 50.0550,19.9370.
        Phone.write(new File(dir, "adverts.txt"), "77;Wawel;50.05,19.93;50.06,19.94\n", false);
        // The folder is handed over as the system property server.advertDir.
        System.setProperty("server.advertDir", dir.getPath());
        Phone.waitFor("the deleted message to go", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(Phone.canvas(), "errorPopup") == null;
            }
        });
        Phone.press(Phone.UP); // off the list
        Phone.waitFor("the Settings icon", new Phone.Check() {
            // Each poll waits a second, presses RIGHT and then checks whether the Settings icon is
            // open, so the presses go on until it opens.
            public boolean ok() throws Exception {
                Thread.sleep(1000); // the ribbon takes one move a second
                Phone.press(Phone.RIGHT);
                return ribbon().getSettingsIcon().getOpenState() == RibbonIcon.OPEN;
            }
        });
        final Object form = ribbon().getSettingsIcon().getForm();
        Phone.waitFor("Allow Network Activity", new Phone.Check() {
            // Each poll checks whether the active element is the onlineModeCheckBox object and
            // otherwise presses DOWN once; the index is range-checked before elementAt.
            public boolean ok() throws Exception {
                Vector v = (Vector) Phone.field(form, "navigableFormElementList");
                int i = ((Integer) Phone.field(form, "activeformElement")).intValue();
                if (i >= 0 && i < v.size() && v.elementAt(i) == Phone.field(form, "onlineModeCheckBox")) return true;
                Phone.press(Phone.DOWN);
                return false;
            }
        });
        Phone.press(Phone.FIRE); // tick it
        Phone.press(Phone.FIRE); // Yes
        Phone.moveTo(50.0540, 19.9354);
        Phone.waitFor("the advert package", new Phone.Check() {
            public boolean ok() throws Exception {
                // Waits for the advert package's Manifest to appear on the card, then for the
                // advert itself.
                return new File(Phone.card, "Adverts/77/Manifest").exists();
            }
        });
        Phone.waitFor("the advert", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.field(Phone.canvas(), "advert") != null;
            }
        });
        Object item = Phone.field(Phone.field(Phone.canvas(), "advert"), "item");
        // The advert shown must carry the description given to PackageBuilder above.
        assertEquals("Visit the Wawel castle", ((SelmeVel.dto.AdvertShape) item).getDescription());
    }

    @Test
    public void j40_djStoppedRightAfterItsStartEndsItsThread() throws Exception {
        // The test uses a DJ of its own, not the app's, so that its thread can be held at the
        // lock.
        DJ dj = new DJ();
        Object lock = Phone.field(dj, "lockObj");
        Thread t;
        // Holding lockObj while start() runs keeps the new DJ thread from taking the lock until
        // this block ends. The thread therefore sees quit only after it has passed its earlier
        // check.
        synchronized (lock) {
            dj.start(TourismRadioMIDlit.selmeVel.getDataManager());
            t = (Thread) Phone.field(dj, "djThread");
            while (t.getState() != Thread.State.BLOCKED) Thread.sleep(10); // past its quit test, at the lock
            java.lang.reflect.Field quit = DJ.class.getDeclaredField("quit"); // what stop() does under the lock
            quit.setAccessible(true);
            quit.setBoolean(dj, true);
            lock.notify();
        }
        // The join is bounded at three seconds, so a thread that keeps waiting fails the assertion
        // instead of hanging the test.
        t.join(3000);
        org.junit.Assert.assertFalse("the DJ thread waits on", t.isAlive());
        dj.stop();
    }

    @Test
    public void j41_audioPlayerStopRewindsAndAClipThatFailsToLoadNeitherCrashesNorHangs() throws Exception {
        // Installs a second copy of the sample package under its own id, so this test does not
        // rely on the krakow package that j12 deletes.
        String url = PackageBuilder.install("audio24", "Audio", PackageBuilder.sample(clips));
        AudioPlayer p = new AudioPlayer((short) 11, new SelmeVel.trfs.TrfsArchive(url));
        p.start();
        final Player line = (Player) Phone.field(p, "underlyingPlayer");
        Phone.waitFor("a second of the clip", new Phone.Check() {
            public boolean ok() throws Exception {
                // More than 1000000 microseconds means over a second has played before the stop.
                return line.getMediaTime() > 1000000;
            }
        });
        p.stop(); // as Next track does
        p.start();
        // After stop and start, less than 500000 microseconds, half a second, shows that the clip
        // was rewound.
        assertTrue("goes on from " + line.getMediaTime(), line.getMediaTime() < 500000);
        p.dispose();

        // Clip 99 is not in the package, so the load must fail and set invalid; stop() on that
        // player must still return.
        final AudioPlayer missing = new AudioPlayer((short) 99, new SelmeVel.trfs.TrfsArchive(url)); // no clip 99
        Phone.waitFor("the load to fail", new Phone.Check() {
            public boolean ok() throws Exception {
                return Boolean.TRUE.equals(Phone.field(missing, "invalid"));
            }
        });
        missing.stop();

        final Thread[] starter = new Thread[1];
        final Object[] result = new Object[1];
        // openMP3File holds back the load until the starter thread is WAITING, so start() is
        // already waiting when the load goes on to fail for clip 99.
        SelmeVel.trfs.TrfsArchive late = new SelmeVel.trfs.TrfsArchive(url) {
            public java.io.InputStream openMP3File(String name) throws java.io.IOException {
                while (starter[0] == null || starter[0].getState() != Thread.State.WAITING) { // start() waits for the load
                    try { Thread.sleep(10); } catch (InterruptedException e) { }
                }
                return super.openMP3File(name);
            }
        };
        final AudioPlayer waiting = new AudioPlayer((short) 99, late);
        starter[0] = new Thread() {
            public void run() {
                try {
                    waiting.start();
                    result[0] = "started";
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        };
        starter[0].start();
        // The starter gets three seconds. If start() hangs, result stays null and the assertion
        // fails with "start() gave null".
        starter[0].join(3000);
        assertTrue("start() gave " + result[0], result[0] instanceof javax.microedition.media.MediaException);
    }

    @Test
    public void j42_refreshRemovesBothOfTwoAdjacentFinishedItems() throws Exception {
        // The test uses a playlist manager of its own and calls the private removeExpiredItems
        // directly through reflection, with an empty first vector.
        PlaylistManager manager = new PlaylistManager(TourismRadioMIDlit.selmeVel.getDataManager());
        SelmeVel.dto.PlayableShape a = new SelmeVel.dto.Intellipoint("a"), b = new SelmeVel.dto.Intellipoint("b");
        a.state = 4; // both reached their end and are no longer at the position
        b.state = 4;
        // Two expired items next to each other check that, after one is removed, the item moved
        // into its slot is still examined.
        manager.itemplaylist.addElement(a);
        manager.itemplaylist.addElement(b);
        java.lang.reflect.Method remove = PlaylistManager.class.getDeclaredMethod("removeExpiredItems", Vector.class, Vector.class);
        remove.setAccessible(true);
        remove.invoke(manager, new Vector(), manager.itemplaylist);
        assertEquals("[]", manager.itemplaylist.toString());
        manager.dispose();
    }

    @Test
    public void j43_packageOfFewBytesIsPaintedInTheGuidesList() throws Exception {
        PackagePair pair = new PackagePair();
        pair.name = "Tiny";
        pair.filename = "file:///Memory Card/Fentarel/tiny.trfs";
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 40);
        // Paints sizes 0, 51, 102 and so on up to 969, twenty in all, into a 240 by 40 image; the
        // test passes if none of them throws.
        for (int size = 0; size < 1000; size += 51) {
            pair.filesSize = size;
            new SelmeVel.data.PackageListItem(pair).paint(image.getGraphics(), 0, 0, 240);
        }
    }

    /** Issue 26, find 14: select plays, and the next select stops (its key shows the stop icon). */
    @Test
    public void j09b_selectKeyStopsAfterPlay() throws Exception {
        com.fentarel.ui.formelements.PlayerPanel panel = (com.fentarel.ui.formelements.PlayerPanel)
            Phone.field(ribbon().getTripsIcon().getForm(), "playerPanel");
        Object[] icons = (Object[]) Phone.field(panel, "playerIcons");
        // Key calls go straight to the panel rather than through Phone.press, and each press is
        // followed by its release.
        panel.keyPressed(Phone.FIRE);
        assertTrue(Phone.field(panel, "playerIcon") == icons[1]); // play
        panel.keyReleased(Phone.FIRE);
        panel.keyPressed(Phone.FIRE);
        assertTrue(Phone.field(panel, "playerIcon") == icons[2]); // stop
        panel.keyReleased(Phone.FIRE);
    }

    /** Issue 26, finds 13, 49, 53: an empty list's selection, a list cleared after scrolling, an item taller than its list. */
    @Test
    public void j34_listBoxEmptyClearedAndTooSmall() throws Exception {
        com.fentarel.ui.ScreenElement form = (com.fentarel.ui.ScreenElement) ribbon().getTripsIcon().getForm();
        // Ids 998 and 999 give these list boxes on the Trips form ids of their own, apart from the
        // package list.
        ListBox lb = new ListBox(form, 998);
        lb.initialise();
        // An empty list has no selected item and gives null.
        assertEquals(null, lb.getSelectedItem());
        for (int i = 0; i < 20; i++) lb.addStringItem("item " + i);
        for (int i = 0; i < 15; i++) lb.keyPressed(6); // down
        // The list is cleared after 15 moves down and then refilled, so the scroll offset and
        // highlight must both be back at zero.
        lb.clear();
        lb.addStringItem("new");
        assertEquals(0, ((Integer) Phone.field(lb, "verticalOffset")).intValue());
        assertEquals(0, ((Integer) Phone.field(lb, "highlightedItem")).intValue());
        ListBox small = new ListBox(form, 999);
        small.initialise();
        // The list is five pixels high, smaller than its item; adding that item must still count
        // one.
        small.setSize(100, 5);
        small.addStringItem("taller than the list");
        assertEquals(1, small.getItemCount());
    }
}
