package SelmeVel;

import SelmeVel.media.AudioPlayer;
import SelmeVel.trfs.TrfsArchive;

import java.util.Enumeration;
import java.util.Vector;

/**
 * PlayerPool is a container class for any AudioPlayer instances.
 */
public class PlayerPool {

	/** Collection of AudioPlayer */
	Vector players = new Vector();
	TrfsArchive trfsArchive;

	/** Empty AudioPlayer pool */
	public PlayerPool(TrfsArchive trfsArchive) {
		this.trfsArchive = trfsArchive;
	}

	/**
	 * Returns an AudioPlayer instance for clipID from the pool, creating one if needed.
	 * 
	 * @param clipID - ID of Clip to open
	 * 
	 * @return Player for clipID, or null if clipID is 0
	 */
	AudioPlayer getPlayer(short clipID) {
		if(clipID == 0) {
			return null;
		}
		
		// Check for an existing player
		AudioPlayer player = findPlayer(clipID);
		if (player != null) {
			return player;
		}

		// Evict a player when the pool is full
		if (players.size() >= Settings.PlayerPoolSize) {

			// Find the first finished audioplayer...
			AudioPlayer oldest = null;

			Enumeration e = players.elements();

			// We are looking for a finished player
			while (e.hasMoreElements()) {
				player = (AudioPlayer) e.nextElement();
				if (player.isFinished()) {
					oldest = player;
					break;
				}
			}

			// No finished player, fall back to the first one in the pool
			if (oldest == null) {
				// This fallback evicts the earliest added player, even one still playing.
				oldest = (AudioPlayer) players.firstElement();
			}

			// Removal comes before dispose, so findPlayer cannot return the disposed player.
			players.removeElement(oldest);

			// Clean up

			oldest.dispose();
		}
		// New players are appended, so firstElement is always the oldest survivor.
		player = new AudioPlayer(clipID, trfsArchive);
		players.addElement(player);
		return player;
	}

	/**
	 * Disposes every player and empties the pool. Players handed out earlier are no longer usable.
	 */
	public void clearPool() {
		System.out.println("in clear pool");
		System.out.println("players: "+players);
		
		// Clean up
		Enumeration e = players.elements();
		while (e.hasMoreElements()) {
			AudioPlayer player = (AudioPlayer) e.nextElement();
			if (player != null) {
				player.dispose();
			}
		}
		System.out.println("Removing all elements");
		players.removeAllElements(); 
	}

	
	/**
	 * Find the AudioPlayer for clipID
	 * if the clipID hasnt been opened return null
	 * @param clipID
	 * @return the matching player or null
	 */
	private AudioPlayer findPlayer(short clipID) {

		if (players.isEmpty()) {
			return null;
		}

		Enumeration e = players.elements();
		while (e.hasMoreElements()) {
			AudioPlayer player = (AudioPlayer) e.nextElement();
			if (clipID == player.getClipID()) {
				return player;
			}
		}
		return null;
	}
	
	public void dispose() {
		System.out.println("in player pool dispose");
		clearPool();
	}
}
