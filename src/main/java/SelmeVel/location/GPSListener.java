/*
 * Callbacks that GPSEngine calls with each location update and each provider state change.
 */
package SelmeVel.location;

import javax.microedition.location.Location;

public interface GPSListener {
    
    public void setGPSPosition(Location location);

    public void providerStateChanged(int newState);
    
}
