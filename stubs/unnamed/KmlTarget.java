package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for an internal class of the nutiteq J2ME map library (its default package, here "unnamed"),
 * which no registry serves: own code with only the members that src/main/java/unnamed uses.
 * A KML style target: b is the URL of its icon. Also holds the stream helpers of the loaders.
 */
public class KmlTarget {
    public String b;

    public static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Closes the stream, if any, ignoring errors. */
    public static void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException ex) {
        }
    }
}
