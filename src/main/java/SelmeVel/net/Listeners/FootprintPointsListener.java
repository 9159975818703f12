/*
 * Callbacks for footprint points: one receives the footprint entry concerned, the other the point
 * array, success flag and message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.footprint.FootprintEntry;
import SelmeVel.footprint.FootprintPoint;

public interface FootprintPointsListener
{
    public void setCurrentFootprint(FootprintEntry forFootprint);
    public void getFootprintPointsResult(boolean success, FootprintPoint[] points, String statusMessage);

}
