package SelmeVel;

import SelmeVel.data.DataManager;
import SelmeVel.dto.GreaterLocation;
import SelmeVel.dto.PlayableShape;
import SelmeVel.media.AudioPlayer;
import SelmeVel.media.AudioPlayerListener;
import SelmeVel.media.PlayableState;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Drives playback. Its thread rebuilds the current and next players on each playlist change, while
 * endOfMedia events advance clips. Both paths hold playlistLock.
 */
public class DJ implements AudioPlayerListener, PlaylistChangeListener, Runnable {

	PlayerPool playerPool;			// Pool of AudioPlayers
	private boolean quit = false;	// Are we done
	private final Object lockObj = new Object();

	// Event playlistLock used to prevent playlist from updating when the player
	// is about to be "finished" and vice versa.
	private Object playlistLock;

	Vector itemplaylist;							// Current list of PlayableShapes

	PlayableShape currentlyPlayingItem;				// The currently playing PlayableShape
	AudioPlayer currentPlayer;						// The currently playing clip

	AudioPlayer nextPlayer;							// The next player in line to start
	boolean playingAdvert = false;					// Advert playback flag

	Vector playbackListeners = new Vector(); // Vector of listeners for alerting playback changes
	Thread djThread = null;

	public DJ() {
		// The stored volume is loaded here and saved back in dispose.
		Settings.CurrentVolume = TourismRadioMIDlit.rmsManager.getVolume();
	}

	public void start(DataManager dataManager) {
		quit = false;
		playerPool = new PlayerPool(dataManager.getTrfsArchive());
		djThread = new Thread(this);
		djThread.start();
	}

	public void stop() {
		// Listeners are cleared first, then the thread is woken with quit set and polled every 100
		// ms. The pool is disposed only after the thread has ended.
		updatePlaybackListeners(0, "");
		synchronized (lockObj) {
			quit = true;
			lockObj.notify();
		}
		// wait for thread to terminate
		while (djThread.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
		}

		// The DJ thread has ended, so the players can be released
		playerPool.dispose();
		currentPlayer = null;
		nextPlayer = null;
		currentlyPlayingItem = null;
	}

	private void pauseItem(PlayableShape item, AudioPlayer player) {
		if (item == null || player == null) {
			return;
		}
		try {
			item.pause(player);
			System.out.println("paused " + item);
		} catch (MediaException ex) {
			System.err.println("Media error pausing " + player + " : " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	private void startItem(PlayableShape item, AudioPlayer player) {
		if (item == null || player == null) {
			updatePlaybackListeners(0, "");
			return;
		}

		player.addPlayerListener(this);

		try {
			item.start(player);
			updatePlaybackListeners(item.getIdentifier(), item.getDescription());
			System.out.println("Started " + item);
		} catch (MediaException ex) {
			System.err.println("Media error starting " + player + " : " + ex.getMessage());
			ex.printStackTrace();

			// On error we need to initiate playerFinished(player)
			// so that playing continues as normal.
			playerFinished(player);
		}
	}

	public void run() {
		while (!quit) {
			synchronized (lockObj) {
				try {
					// updatePlaylist runs while lockObj is held, so playlistChanged blocks until
					// this thread is back in wait and a signal is not lost. quit is checked again
					// under the lock, so a stop between the loop test and here does not leave the
					// thread waiting. After the quit wake-up, one more updatePlaylist still runs.
					if (!quit) {
						lockObj.wait();
					}
					updatePlaylist();
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	public void playlistChanged() {
		// Notify the DJ thread to update the playlist
		synchronized (lockObj) {
			if (quit) {
				return;
			}
			lockObj.notify();
		}
	}

	private void updatePlaylist() {
		// Without setPlaylist there is no lock or list yet, so changes are ignored.
		if (playlistLock == null) {
			return;
		}
		synchronized (playlistLock) {

			boolean goToNextItem = false;

			if (itemplaylist == null || itemplaylist.isEmpty()) {
				return;
			}

			///////////////////////////////////////////////////////////////////
			// Check for Changes to currently playing item (eg User Triggered)

			// get *possible* next item
			PlayableShape firstItem = getNextPlayableShape(null, itemplaylist);
			if (firstItem != currentlyPlayingItem) {
				// A GreaterLocation does not interrupt an item that is already
				// playing; it is queued as the next item instead.
				if (currentlyPlayingItem != null && firstItem instanceof GreaterLocation) {
					goToNextItem = true;
				} else {
					AudioPlayer next_player = getNextPlayerInItem(firstItem, true);

					System.out.println("Interrupted [" + currentlyPlayingItem + "] with [" + firstItem + "]");

					// The new item starts before the old one is paused. The interrupted item is
					// paused, not finished.
					startItem(firstItem, next_player);
					pauseItem(currentlyPlayingItem, currentPlayer);

					// Update pointers
					currentlyPlayingItem = firstItem;
					currentPlayer = next_player;
				}
			}

			// Update next clip
			PlayableShape nextPlayingItem = getNextPlayableShape(currentlyPlayingItem, itemplaylist);
			// A peek (advance false), so the current item's clip position does not move.
			nextPlayer = getNextPlayerInItem(currentlyPlayingItem, false);

			// clear next clip if we have moved on.
			if (goToNextItem || nextPlayer == null || currentlyPlayingItem != null && currentlyPlayingItem.isPoisoned() && nextPlayingItem != null) {
				nextPlayer = getCurrentPlayerInItem(nextPlayingItem);
			}
		}

		// FOR DEBUGGING
		System.out.println("~~~~ Playlist Changed ~~~~");
		System.out.println("Currently playing item: " + currentlyPlayingItem);
		System.out.println("Current player: " + currentPlayer);
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	public void setPlaylist(Vector playlist, Object playlistLock) {
		this.itemplaylist = playlist;
		this.playlistLock = playlistLock;
	}

	private void playerFinished(AudioPlayer player) {
		// Holds playlistLock so a playlist update cannot swap items while a clip ends.
		synchronized (playlistLock) {

			// The item is marked finished only when it has no clip left after this one.
			if (getNextPlayerInItem(currentlyPlayingItem, false) == null) {
				currentlyPlayingItem.finished();
			}

			// The search restarts from the head, so the highest-placed playable shape wins, and
			// that may be the same item.
			currentlyPlayingItem = getNextPlayableShape(null, itemplaylist);			// get next shape 
			currentPlayer = getNextPlayerInItem(currentlyPlayingItem, true); 			// get next clip in shape

			startItem(currentlyPlayingItem, currentPlayer);

			nextPlayer = getNextPlayerInItem(currentlyPlayingItem, false); 			// Prime next clip
			if (nextPlayer == null) {
				// Get the next shape in the list
				PlayableShape nextPlayingItem = getNextPlayableShape(currentlyPlayingItem, itemplaylist);
				nextPlayer = getCurrentPlayerInItem(nextPlayingItem);			// Prime current clip of next shape
			}
		}

		// DEBUG OUTPUT
		System.out.println("**** Clip ended ****");
		System.out.println("Currently playing item: " + currentlyPlayingItem);
		System.out.println("Current player: " + currentPlayer);
		System.out.println("********************");
	}

	public void playerUpdate(AudioPlayer player, String event, Object eventData) {
		// We are only interested in the end of a player/clip
		if (event == PlayerListener.END_OF_MEDIA) {
			playerFinished(player);
		}
	}

	/**
	 * With advance true the clip is consumed through getNextClip; with false it is only peeked.
	 * Returns null for a null item, no more clips, or clip ID 0.
	 */
	private AudioPlayer getNextPlayerInItem(PlayableShape item, boolean advance) {
		if (item == null) {
			return null;
		}

		if (!item.hasMoreClips()) {
			return null;
		}

		if (!advance) {
			short nextclip = item.peekNextClip();
			return playerPool.getPlayer(nextclip);
		}

		short nextclip = item.getNextClip();
		return playerPool.getPlayer(nextclip);
	}

	private AudioPlayer getCurrentPlayerInItem(PlayableShape item) {
		if (item == null) {
			return null;
		}
		return playerPool.getPlayer(item.getCurrentClip());
	}

	/**
	 * Scans the items after currentItem, or from the first when it is null. For states [A:3, B:2
	 * poisoned, C:0] and null, the result is C. Returns null if nothing qualifies or currentItem
	 * is not in the list.
	 */
	private PlayableShape getNextPlayableShape(PlayableShape currentItem, Vector playlist) {

		if (playlist == null || playlist.isEmpty()) {
			return null;
		}

		// Stopping at the last element keeps elementAt(index + 1) in range.
		while (currentItem != playlist.lastElement()) {

			if (currentItem == null) {
				currentItem = (PlayableShape) playlist.firstElement();
			} else {
				int index = playlist.indexOf(currentItem);
				if (index < 0) {
					System.out.println("ERROR!!! Current item is not in the playlist (getNextPlayableShape)");
					return null;
				}

				currentItem = (PlayableShape) playlist.elementAt(index + 1);
			}

			// States 0 and 2 are playable unless poisoned, state 1 is returned
			// immediately and state 4 is returned if it can be awakened.
			switch (currentItem.getState()) {
				case PlayableState.Started:
					return currentItem; //immediately
				case PlayableState.NotStarted:
				case PlayableState.Paused:
					if (!currentItem.isPoisoned()) {
						return currentItem;
					} else {
						System.out.println(currentItem + " is poisoned (so it is not a valid playable shape");
					}
					break;
				case PlayableState.ReachedEnd:
					if (currentItem.canBeAwakened()) {
						// Awakening is a side effect of searching, so even the lookahead calls can
						// wake an item.
						currentItem.awaken();
						return currentItem;
					}
					break;
			}
		}
		return null;
	}

	public void pausePlayback() {
		if (currentPlayer != null && !currentPlayer.isPaused()) {
			try {
				currentPlayer.pause();
			} catch (MediaException ex) {
				System.err.println("Error pausing: " + ex.getMessage());
			}
		}
	}

	public void resumePlayback() {
		if (currentPlayer != null && currentPlayer.isPaused()) {
			try {
				currentPlayer.start();
			} catch (MediaException ex) {
				System.err.println("Unable to start: " + ex.getMessage());
			}
		}
	}

	public void skipTrack() {
		if (currentPlayer != null) {
			try {
				currentPlayer.stop();
			} catch (MediaException ex) {
			}
		}
	}

	public void restartTrack() {
		if (currentPlayer != null) {
			try {
				currentPlayer.restart();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void addPlaybackListener(CurrentlyPlayingListener listener) {
		playbackListeners.addElement(listener);
	}

	public void removePlaybackListener(CurrentlyPlayingListener listener) {
		playbackListeners.removeElement(listener);
	}

	/**
	 * Listeners run on the calling thread, either the DJ thread or the player event thread.
	 */
	private void updatePlaybackListeners(long id, String text) {
		Enumeration e = playbackListeners.elements();
		while (e.hasMoreElements()) {
			CurrentlyPlayingListener l = (CurrentlyPlayingListener) e.nextElement();
			l.setCurrentItem(id, text);
		}
	}

	private void printPlaylist() {
		Enumeration e = itemplaylist.elements();
		int index = 1;
		while (e.hasMoreElements()) {
			PlayableShape s = (PlayableShape) e.nextElement();
			System.out.print(index++ + ": ");
			System.out.print(s);
			System.out.println(" (" + s.getState() + ")");
		}

	}

	public VolumeControl getVolumeControl() {
		if (currentPlayer != null) {
			return currentPlayer.getVolumeControl();
		}
		return null;
	}

	public void dispose() {
		TourismRadioMIDlit.rmsManager.saveVolume(Settings.CurrentVolume);

		// Terminate the DJ Thread
		synchronized (lockObj) {
			quit = true;
			lockObj.notify();
		}

		if (playlistLock == null) {
			return;
		}

		// Wait for player to finished before destroying resources
		synchronized (playlistLock) {
			itemplaylist = null;
			currentlyPlayingItem = null;
			currentPlayer = null;
			nextPlayer = null;

			if (playerPool != null) {
				playerPool.dispose();
			}
		}

		System.out.println("DJ: Disposed");

	}
}
