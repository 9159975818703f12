package SelmeVel.util;

import com.fentarel.ui.fonts.CustomVerticalFont;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import unnamed.MiscUtils;

/**
 * Static helpers used across the application.
 */
public class Utils {

    private static final Vector deleteJobs = new Vector();
    private static boolean deleting = false;

    /** Percent-encodes the UTF-8 bytes of s for a query value (see MiscUtils.urlEncode). */
    public static String urlEncode(String s) {
        return MiscUtils.urlEncode(s);
    }

    /** Seconds since the epoch. */
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Scales src to w x h by nearest neighbour. A size of -1 keeps the aspect ratio from the other side.
     */
    public static Image createThumbnail(Image src, int w, int h) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        if (w == -1) w = sw * h / sh;
        if (h == -1) h = sh * w / sw;
        if (w < 1) w = 1;
        if (h < 1) h = 1;
        int[] row = new int[sw];
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            src.getRGB(row, 0, sw, 0, y * sh / h, sw, 1);
            for (int x = 0; x < w; x++) {
                out[y * w + x] = row[x * sw / w];
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }

    /** Deletes a file off the calling thread, then calls l.fileDeleted once with a message and code. */
    public static void deleteFile(String path, DeleteListener l, int code) {
        queueDelete(new Object[]{path, l, new Integer(code), Boolean.FALSE});
    }

    /** Deletes a folder and everything in it, then calls l.folderDeleted once. Runs before later deletes. */
    public static void deleteFolder(String path, DeleteListener l, int code) {
        queueDelete(new Object[]{path, l, new Integer(code), Boolean.TRUE});
    }

    // Deletions run one after the other on one worker, in the order they were asked for.
    private static void queueDelete(Object[] job) {
        synchronized (deleteJobs) {
            deleteJobs.addElement(job);
            if (deleting) return;
            deleting = true;
        }
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    Object[] job;
                    synchronized (deleteJobs) {
                        if (deleteJobs.isEmpty()) {
                            deleting = false;
                            return;
                        }
                        job = (Object[]) deleteJobs.elementAt(0);
                        deleteJobs.removeElementAt(0);
                    }
                    runDelete(job);
                }
            }
        }).start();
    }

    private static void runDelete(Object[] job) {
        String path = (String) job[0];
        DeleteListener l = (DeleteListener) job[1];
        int code = ((Integer) job[2]).intValue();
        boolean folder = ((Boolean) job[3]).booleanValue();
        boolean ok = false;
        String msg;
        try {
            if (path == null) {
                msg = "No file to delete";
            } else {
                ok = delete(path);
                msg = ok ? (folder ? "Folder deleted" : "File deleted")
                         : (folder ? "Folder not found" : "File not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
            msg = "Unable to delete " + (folder ? "folder" : "file");
        }
        if (l == null) return;
        try {
            if (folder) l.folderDeleted(ok, msg, code);
            else l.fileDeleted(ok, msg, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns false if the path does not exist; deletes the children of a directory first.
    private static boolean delete(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            if (!fc.exists()) return false;
            if (fc.isDirectory()) {
                String dir = path.endsWith("/") ? path : path + "/";
                Enumeration e = fc.list("*", true);
                while (e.hasMoreElements()) {
                    delete(dir + (String) e.nextElement());
                }
            }
            fc.delete();
            return true;
        } finally {
            fc.close();
        }
    }

    /**
     * Returns a file URL that does not exist yet: fileUrl itself, or fileUrl with _1, _2, ... before its extension.
     */
    public static String getNewFilename(String fileUrl) throws IOException {
        int dot = fileUrl.lastIndexOf('.');
        if (dot < fileUrl.lastIndexOf('/')) dot = fileUrl.length();
        String name = fileUrl;
        for (int i = 1; ; i++) {
            FileConnection fc = (FileConnection) Connector.open(name, Connector.READ);
            boolean exists;
            try {
                exists = fc.exists();
            } finally {
                fc.close();
            }
            if (!exists) return name;
            name = fileUrl.substring(0, dot) + "_" + i + fileUrl.substring(dot);
        }
    }

    /**
     * Word-wraps text so each line fits width in font. Breaks at '\n' and spaces, cuts words longer than a line.
     * Width 0 or less does not wrap. Always returns at least one line.
     */
    public static Vector splitIntoLines(String text, CustomVerticalFont font, int width) {
        Vector lines = new Vector();
        if (text == null) text = "";
        int start = 0;
        while (true) {
            int nl = text.indexOf('\n', start);
            wrapLine(text.substring(start, nl < 0 ? text.length() : nl), font, width, lines);
            if (nl < 0) return lines;
            start = nl + 1;
        }
    }

    private static void wrapLine(String s, CustomVerticalFont font, int width, Vector lines) {
        int start = 0;
        while (width > 0 && start < s.length() && font.substringWidth(s, start, s.length() - start) > width) {
            int cut = start;
            int sp = s.indexOf(' ', start);
            while (sp >= 0 && font.substringWidth(s, start, sp - start) <= width) {
                cut = sp;
                sp = s.indexOf(' ', sp + 1);
            }
            if (cut == start) {
                cut = start + 1;
                while (cut < s.length() && font.substringWidth(s, start, cut + 1 - start) <= width) cut++;
            }
            lines.addElement(s.substring(start, cut));
            start = cut;
            while (start < s.length() && s.charAt(start) == ' ') start++;
        }
        if (start < s.length() || start == 0) lines.addElement(s.substring(start));
    }

    /** Splits s at every occurrence of sep, leaving out empty tokens. */
    public static String[] split(String s, String sep) {
        Vector v = new Vector();
        int start = 0;
        while (start <= s.length()) {
            int i = s.indexOf(sep, start);
            if (i < 0) i = s.length();
            if (i > start) v.addElement(s.substring(start, i));
            start = i + sep.length();
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /**
     * Formats epoch seconds in the local time zone: format 0 gives "dd/mm/yyyy", 1 gives "dd/mm/yyyy hh:mm".
     */
    public static String convertDateToString(int seconds, int format) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.setTime(new Date(seconds * 1000L));
        String s = two(c.get(Calendar.DAY_OF_MONTH)) + "/" + two(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
        if (format == 0) return s;
        return s + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : "" + n;
    }
}
