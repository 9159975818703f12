/*
 * Callback interface receiving the outcome and results of two advert package requests.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.Trip;

public interface AdvertListener {
 
    public void getAdPackageByPositionComplete(boolean success, Trip trip);
    public void getAdvertPackageComplete(boolean success, long packageID);
}
