/*
 * Callback delivering a success flag, footprint entries from the server and a status message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.footprint.FootprintEntry;

public interface GetServerFootprintsListener
{
    public void getServerFootprintsResult(boolean successful, FootprintEntry[] footprintEntries, String statusMessage);
}
