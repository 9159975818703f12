package javax.microedition.amms.control;

import javax.microedition.media.Control;

/**
 * Stand-in for JSR-234 javax.microedition.amms.control.EffectControl, absent from MicroEmulator 2.0.4
 * (the members the application calls).
 */
public interface EffectControl extends Control {

    void setEnabled(boolean enable);

    void setEnforced(boolean enforced);
}
