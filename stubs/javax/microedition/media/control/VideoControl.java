package javax.microedition.media.control;

import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-135 javax.microedition.media.control.VideoControl, absent from MicroEmulator 2.0.4
 * (the members the application calls). Implemented by the camera player, javax.microedition.media.CapturePlayer.
 */
public interface VideoControl extends GUIControl {

    int USE_DIRECT_VIDEO = 1;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    int getDisplayWidth();

    int getDisplayHeight();

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayLocation(int x, int y);

    byte[] getSnapshot(String imageType) throws MediaException;
}
