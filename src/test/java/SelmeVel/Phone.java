package SelmeVel;

import com.fentarel.ui.FentarelCanvas;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: the real MIDlet in MicroEmulator's headless device (one per JVM: the build forks a JVM
 * for each test class), with the server replacement on a free local port, the GPS stand-in reading
 * {@link #gps} and the memory card under the phone's home.
 */
public class Phone {

    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7,
        CLEAR = -8, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

    public static int port;
    public static File home, card, gps;

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Starts the server and the MIDlet (once), and waits for the canvas to finish its start-up. */
    public static synchronized void start() throws Exception {
        if (port != 0) {
            return;
        }
        home = PackageBuilder.home();
        card = new File(home, ".microemulator/filesystem/Memory Card/Fentarel");
        card.mkdirs();
        String alsaHome = System.getenv("HOME"); // the build points HOME at target/phone-home
        new File(alsaHome).mkdirs();
        write(new File(alsaHome, ".asoundrc"), "pcm.!default {\n  type null\n}\n", false);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new fentarelserver.FentarelServer());
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        port = server.getAddress().getPort();

        gps = new File(home, "gps.txt");
        System.setProperty("gps.file", gps.getPath());
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.snapshot.encodings", "encoding=jpeg encoding=png");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        File jad = new File(home, "TourismRadio.jad");
        String text = new String(Files.readAllBytes(Paths.get("src/main/jad/TourismRadio.jad")), "UTF-8");
        write(jad, text.replace("localhost:8080", "localhost:" + port), false);
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", // the device run.sh starts
            "-d", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", "SelmeVel.TourismRadioMIDlit", "--propertiesjad", jad.getPath()});
        waitFor("the canvas to start", new Check() {
            public boolean ok() throws Exception {
                return canvas() != null && Boolean.TRUE.equals(field(canvas(), "canvasInitialised"));
            }
        });
    }

    public static FentarelCanvas canvas() {
        Object current = Display.getDisplay(TourismRadioMIDlit.instance).getCurrent();
        return current instanceof FentarelCanvas ? (FentarelCanvas) current : null;
    }

    /** Presses and releases a key, as the phone's keypad does, then lets the UI settle. */
    public static void press(int key) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(TourismRadioMIDlit.instance).getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        Thread.sleep(300);
    }

    /** Moves the phone: appends a fix to the GPS stand-in's file. */
    public static void moveTo(double lat, double lon) throws IOException {
        write(gps, lat + "," + lon + "\n", true);
    }

    /** A request to the server replacement, as a second client would make it; returns the body. */
    public static String server(String query) throws IOException {
        InputStream in = new URL("http://127.0.0.1:" + port + "/JsonFrontController.ashx?" + query).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * The code the server drew into its captcha picture for a session, read from the server's memory (Register
     * requires it): a second client's ss (its picture is fetched here first), or with null the phone's own session.
     */
    public static String captcha(String ss) throws Exception {
        if (ss != null) {
            new URL("http://127.0.0.1:" + port + "/CaptchaImageController.ashx?ss=" + ss).openStream().close();
        } else {
            ss = TourismRadioMIDlit.rmsManager.getCookie().substring("FentarelSession=".length());
        }
        return (String) ((java.util.Map) field(new fentarelserver.FentarelServer(), "captchas")).get(ss);
    }

    /** Registers an account as a second client would, with the code the server drew for it; returns the reply. */
    public static String register(String name, String password) throws Exception {
        return server("op=Register&UserName=" + name + "&FirstName=&LastName=&EmailAddress=" + name + "%40x.org&Password="
            + password + "&Confirm=" + password + "&CountryId=253&Captcha=" + captcha(name) + "&AcceptTaC=true&o=props&ss=" + name);
    }

    /** Types letters as the keyboard's characters reach the canvas. */
    public static void type(String s) throws InterruptedException {
        for (int i = 0; i < s.length(); i++) {
            press(s.charAt(i));
        }
    }

    public static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(200);
        }
    }

    /** A private field of the program, read as a test looks into the running phone. */
    public static Object field(Object owner, String name) throws Exception {
        Class c = owner.getClass();
        while (true) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    static void write(File f, String text, boolean append) throws IOException {
        FileWriter w = new FileWriter(f, append);
        w.write(text);
        w.close();
    }
}
