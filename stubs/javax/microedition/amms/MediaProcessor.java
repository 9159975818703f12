package javax.microedition.amms;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-234 javax.microedition.amms.MediaProcessor, absent from MicroEmulator 2.0.4
 * (the members the application calls).
 */
public interface MediaProcessor extends Controllable {

    void setInput(InputStream input, int length) throws MediaException;

    void setOutput(OutputStream output);

    void complete() throws MediaException;
}
