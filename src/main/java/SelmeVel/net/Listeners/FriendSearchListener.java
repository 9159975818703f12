/*
 * Callback delivering a friend search's success flag, candidate friends and status message.
 */
package SelmeVel.net.Listeners;

import SelmeVel.dto.Friend;

public interface FriendSearchListener
{
    public void searchForFriendsComplete(boolean success, Friend[] potentialFriends, String statusmessage);
}
