package SelmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.Form;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.popups.LoginForm;
import com.fentarel.ui.popups.NewVersionAvailablePopup;
import com.fentarel.ui.ribbon.Ribbon;
import com.fentarel.ui.ribbon.RibbonIcon;
import com.fentarel.ui.ribbon.photos.PhotoIcon;
import com.fentarel.ui.ribbon.settings.SettingsIcon;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 12: settings, status message, position publishing, photos ribbon, update check, help, links. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {

    static FentarelCanvas c;

    static Object popUp() throws Exception {
        return Phone.field(c, "popUp");
    }

    /** Opens a ribbon icon the way a user does: RIGHT along the ribbon (UP first leaves a form's own controls). */
    static void open(Class icon) throws Exception {
        for (int i = 0; i < 12 && !icon.isInstance(((Ribbon) Phone.field(c, "ribbon")).getCurrentIcon()); i++) {
            Phone.press(Phone.UP);
            Phone.press(Phone.RIGHT);
        }
        Thread.sleep(1000);
        assertTrue(icon.isInstance(((Ribbon) Phone.field(c, "ribbon")).getCurrentIcon()));
    }

    static void closeRibbon() throws Exception {
        Phone.waitFor("the message to go", new Phone.Check() { // a shown message swallows every key
            public boolean ok() throws Exception { return Phone.field(c, "errorPopup") == null; }
        });
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the ribbon to close", new Phone.Check() {
            public boolean ok() throws Exception { return !((Ribbon) Phone.field(c, "ribbon")).isOpen(); }
        });
    }

    static String me() throws Exception {
        return Phone.server("op=GetUsers&Text=ann&o=props");
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        c = Phone.canvas();
        Phone.register("ann", "pw");
        java.lang.reflect.Field latest = fentarelserver.FentarelServer.class.getDeclaredField("latestVersion");
        latest.setAccessible(true);
        latest.set(null, "9.0.0"); // the server then offers 9.0.0 to the JAD's 1.0.0
        File photos = new File(Phone.card, "photos");
        photos.mkdirs();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(photos, "1700000000.jpg"));
        Phone.moveTo(50.0617, 19.9375);
        // first boot: the welcome screen, its Close, then the login form
        Thread.sleep(2000);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the login form", new Phone.Check() {
            public boolean ok() throws Exception { return popUp() instanceof LoginForm; }
        });
        Phone.type("ann");
        Phone.press(Phone.DOWN);
        Phone.type("pw");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_updatePopupAfterLoginAndItsLink() throws Exception {
        Phone.waitFor("the new version popup", new Phone.Check() {
            public boolean ok() throws Exception { return popUp() instanceof NewVersionAvailablePopup; }
        });
        Phone.press(Phone.FIRE); // "Yes": platformRequest(jadUrl); the emulator only shows the URL
        assertTrue(!(popUp() instanceof NewVersionAvailablePopup));
        Phone.press(Phone.FIRE); // closes "You have successfully logged in!"
        Phone.waitFor("no popup", new Phone.Check() {
            public boolean ok() throws Exception { return popUp() == null; }
        });
    }

    @Test
    public void b_updatePositionNow() throws Exception {
        Phone.waitFor("a GPS fix", new Phone.Check() {
            public boolean ok() throws Exception { return TourismRadioMIDlit.instance.getLastKnownLocation() != null; }
        });
        open(SettingsIcon.class);
        for (int i = 0; i < 7; i++) Phone.press(Phone.DOWN); // login box, Login Now, 4 radio items, the button
        Phone.press(Phone.FIRE);
        Phone.waitFor("the position on the server", new Phone.Check() {
            public boolean ok() throws Exception { return me().contains("CurrentPosition: 50.0617,19.9375"); }
        });
    }

    @Test
    public void c_periodOneHour() throws Exception {
        closeRibbon();
        open(SettingsIcon.class); // again, at its top
        for (int i = 0; i < 5; i++) Phone.press(Phone.DOWN); // login box, Login Now, 5 mins, 30 mins, 1 hour
        Phone.press(Phone.FIRE);
        assertEquals(3600000L, Phone.field(TourismRadioMIDlit.instance, "updatePeriod"));
    }

    @Test
    public void d_helpFromTheSettingsMenu() throws Exception {
        Form form = ((Ribbon) Phone.field(c, "ribbon")).getCurrentIcon().getForm();
        Phone.press(Phone.SOFT_LEFT); // Menu
        Phone.press(Phone.FIRE); // Help
        assertEquals(Boolean.TRUE, Phone.field(form, "showingHelp"));
        assertTrue(((java.util.Vector) Phone.field(Phone.field(form, "helpForm"), "lines")).size() > 3);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(Boolean.FALSE, Phone.field(form, "showingHelp"));
    }

    @Test
    public void e_statusMessage() throws Exception {
        closeRibbon();
        Phone.press(Phone.SOFT_LEFT); // the footprints menu
        for (int i = 0; i < 5; i++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // Change Status Message
        Phone.type("lunch");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the status on the server", new Phone.Check() {
            public boolean ok() throws Exception { return me().contains("Status: lunch"); }
        });
    }

    @Test
    public void f_photosRibbonListsThumbnails() throws Exception {
        open(PhotoIcon.class);
        final ListBox list = (ListBox) Phone.field(((RibbonIcon) ((Ribbon) Phone.field(c, "ribbon")).getCurrentIcon()).getForm(), "listbox");
        Phone.waitFor("the photo with its thumbnail", new Phone.Check() {
            public boolean ok() throws Exception { return list.getItemCount() == 1 && list.getElementAt(0).getItem() != null; }
        });
    }

    /** Issue 26, find 16: the same digit again after select starts a new letter, with no NUL before it. */
    @Test
    public void g_statusDigitAgainAfterSelect() throws Exception {
        closeRibbon();
        Phone.press(Phone.SOFT_LEFT);
        for (int i = 0; i < 5; i++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // Change Status Message
        for (int i = 0; i < 5; i++) Phone.press(Phone.CLEAR); // "lunch"
        Phone.press('2'); // a
        Phone.press(Phone.FIRE);
        Phone.waitFor("the status a", new Phone.Check() {
            public boolean ok() throws Exception { return me().contains("Status: a\r"); }
        });
        Phone.waitFor("the message to go", new Phone.Check() {
            public boolean ok() throws Exception { return Phone.field(c, "errorPopup") == null; }
        });
        Phone.press(Phone.SOFT_LEFT);
        for (int i = 0; i < 5; i++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // Change Status Message
        Thread.sleep(800);
        Phone.press('2'); // a again, a new letter after the time-out
        Phone.press(Phone.FIRE);
        Phone.waitFor("the status aa", new Phone.Check() {
            public boolean ok() throws Exception { return me().contains("Status: aa\r"); }
        });
    }

    /** Issue 27, finds 54, 19, 21: the ribbon's highlight stays on an icon; an icon without a form does not open. */
    @Test
    public void t27a_ribbonHighlightStaysOnAnIconAndFormlessIconStaysClosed() throws Exception {
        Ribbon r = new Ribbon(c);
        RibbonIcon a = new RibbonIcon(r, "A"), b = new RibbonIcon(r, "B");
        r.insertIcon(a, 0); // into the empty ribbon
        assertTrue(r.getCurrentIcon() == a);
        r.insertIcon(b, 0); // before the highlighted icon, which stays highlighted
        assertTrue(r.getCurrentIcon() == a);
        r.removeIcon(a); // the highlighted icon, the last one
        assertTrue(r.getCurrentIcon() == b);
        a.open(); // its form has not been set
        assertEquals(RibbonIcon.CLOSED, a.getOpenState());
    }

    /** Issue 27, find 40: the status publishing checkbox shows the status preference, not the footprint one. */
    @Test
    public void t27b_statusPublishingCheckboxShowsTheStatusPreference() throws Exception {
        if (((Ribbon) Phone.field(c, "ribbon")).isOpen()) closeRibbon();
        c.setPublishStatusToFootprintStatus(true); // as a login whose user publishes his status but not his footprints
        c.setPublishFootprintsToFacebook(false);
        open(SettingsIcon.class);
        final Form form = ((Ribbon) Phone.field(c, "ribbon")).getCurrentIcon().getForm();
        Phone.waitFor("the settings form", new Phone.Check() {
            public boolean ok() throws Exception { return Boolean.FALSE.equals(Phone.field(form, "opening")); }
        });
        assertTrue(((com.fentarel.ui.formelements.CheckBox) Phone.field(form, "publishStatusUpdatesToFacebook")).getState());
        assertTrue(!((com.fentarel.ui.formelements.CheckBox) Phone.field(form, "publishFootprintsToFacebook")).getState());
    }

    /** Issue 27, find 20: painting a ribbon form gives the caller back its clip. */
    @Test
    public void t27c_ribbonFormPaintRestoresTheClip() throws Exception {
        if (!((Ribbon) Phone.field(c, "ribbon")).isOpen()) open(SettingsIcon.class);
        Form form = ((Ribbon) Phone.field(c, "ribbon")).getCurrentIcon().getForm();
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        g.setClip(0, 0, 240, 320);
        form.paint(g);
        assertEquals(0, g.getTranslateY());
        assertEquals(0, g.getClipY());
        assertEquals(320, g.getClipHeight());
    }

    /** Issue 27, find 38: a line break in the help text's last part, after its last space, breaks the line. */
    @Test
    public void t27d_helpLineBreakAfterTheLastSpace() throws Exception {
        Form form = ((Ribbon) Phone.field(c, "ribbon")).getCurrentIcon().getForm();
        com.fentarel.ui.ribbon.RibbonHelpForm help = new com.fentarel.ui.ribbon.RibbonHelpForm(form, "SETTINGS", false);
        java.lang.reflect.Field text = com.fentarel.ui.ribbon.RibbonHelpForm.class.getDeclaredField("helpText");
        text.setAccessible(true);
        text.set(help, "Read this:\nDone");
        help.initialise();
        assertEquals(2, ((java.util.Vector) Phone.field(help, "lines")).size());
    }
}
