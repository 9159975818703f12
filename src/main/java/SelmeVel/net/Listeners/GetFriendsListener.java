/*
 * Callback delivering a success flag, the friend array and a status message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.Friend;

public interface GetFriendsListener
{
    public void getFriendsResult(boolean success, Friend[] friends, String statusMessage);
}
