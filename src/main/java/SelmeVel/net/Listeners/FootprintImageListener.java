/*
 * Callback delivering a success flag, an array of footprint photos and a status message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.FootprintPhoto;

public interface FootprintImageListener
{
    public void getFootprintImagesResult(boolean success, FootprintPhoto[] images, String statusMessage);

}
