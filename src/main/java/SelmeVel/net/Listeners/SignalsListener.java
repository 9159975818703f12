package SelmeVel.net.Listeners;

/** Listener interface needs to be implemented by classes requiring callback information about
 * signals received from the server
 */
public interface SignalsListener {
    
    
    public void processSignals(boolean success, Object userData, String message);
    public void processNotifications(boolean success, Object userData, String message);
}
