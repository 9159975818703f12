/*
 * Callback delivering a success flag, an available application update and a status message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.net.ApplicationUpdate;

public interface UpdateAvailableListener
{
    public void updateAvailableResult(boolean success, ApplicationUpdate availableUpdate, String statusMessage);
    
}
