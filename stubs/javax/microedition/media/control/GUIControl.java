package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for JSR-135 javax.microedition.media.control.GUIControl, absent from MicroEmulator 2.0.4.
 */
public interface GUIControl extends Control {

    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);
}
