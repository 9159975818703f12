/*
 * Separate success and failure callbacks for sending a photo; each also receives a source object,
 * and the failure callback receives the exception and a message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.FootprintPhoto;
import SelmeVel.dto.MediaImage;

public interface SendPhotoListener {
    
    public void photoSent(MediaImage image, FootprintPhoto dbPhoto, Object source);
    
    public void photoSentFailed(Exception error, String message, Object source);

}
