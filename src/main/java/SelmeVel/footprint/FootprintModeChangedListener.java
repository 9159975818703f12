/*
 * Callback that FootprintManager.setMode invokes with the newly set mode.
 */
package SelmeVel.footprint;

public interface FootprintModeChangedListener {
    public void footprintModeChanged(int newmode);
}
