/*
 * Callback reporting whether setting the user's position succeeded, with a status message.
 */
package SelmeVel.net.Listeners;

public interface SetUserPositionListener
{
    public void setUserPositionResult(boolean success, String statusmessage);
}
