/*
 * Callback reporting whether saving a footprint succeeded, with the entry and message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.footprint.FootprintEntry;

public interface SaveFootprintListener
{
    public void saveFootprintResult(boolean successful, FootprintEntry footprintEntry, String statusMessage);

}
