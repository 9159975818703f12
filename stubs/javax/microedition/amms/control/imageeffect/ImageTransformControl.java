package javax.microedition.amms.control.imageeffect;

import javax.microedition.amms.control.EffectControl;

/**
 * Stand-in for JSR-234 javax.microedition.amms.control.imageeffect.ImageTransformControl, absent from
 * MicroEmulator 2.0.4 (the member the application calls).
 */
public interface ImageTransformControl extends EffectControl {

    void setTargetSize(int width, int height, int rotation);
}
