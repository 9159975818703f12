/*
 * Callback reporting whether inviting a friend succeeded, with a status message.
 */
package SelmeVel.net.Listeners;

public interface InviteFriendListener {
    
    public void inviteFriendResult(boolean success, String statusmessage);
}
