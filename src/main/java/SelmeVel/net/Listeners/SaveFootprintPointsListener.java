/*
 * Callback reporting a save of footprint points, with an int server time and message.
 */
package SelmeVel.net.Listeners;

public interface SaveFootprintPointsListener {
    
    
    public void saveFootprintPointsResult(boolean success, int lastServerTime, String statusmessage);
}
