/*
 * Callback reporting the outcome of syncing a local footprint, with the updated entry and images.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.MediaImage;
import SelmeVel.footprint.FootprintEntry;

public interface FootprintSyncListener {
    
    
    public void syncLocalFootprintComplete(boolean success, FootprintEntry updatedEntry, MediaImage[] updatedImages, String statusmessage);
}
