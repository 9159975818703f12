package javax.microedition.amms;

import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-234 javax.microedition.amms.GlobalManager, absent from MicroEmulator 2.0.4: media processors
 * for still images only (ImageProcessor). Runs on the emulator's class path (Java SE).
 */
public class GlobalManager {

    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        if (contentType.startsWith("image/"))
            return new ImageProcessor(contentType.substring(6));
        throw new MediaException("no media processor for " + contentType);
    }
}
