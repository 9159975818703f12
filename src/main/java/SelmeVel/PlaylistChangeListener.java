package SelmeVel;

import java.util.Vector;

/**
 * setPlaylist must come first; until its lock is set, DJ ignores playlistChanged.
 */
public interface PlaylistChangeListener
{
	/** Should call this to signal that a playlist change has appeared */
	void playlistChanged();
	
	/** Sets the playlist and the lock that guards its modification */
	void setPlaylist(Vector itemplaylist, Object playlistLock);
}
