package SelmeVel.media;

import SelmeVel.Settings;
import SelmeVel.trfs.TrfsArchive;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * An Audio player class that wraps up a JavaME player class, as well as some
 * functionality that is not provided by the default Player class.
 */
public class AudioPlayer implements PlayerListener
{

	//Stores this AudioPlayer with any inner functions.
	private AudioPlayer instance = null;
	//The TRFSArchive instance if we're streaming from the JAR
	private TrfsArchive trfsArchive = null;
	//An object on which we can lock
	private final Object lockObject = new Object();
	//The state of this AudioPlayer
	private boolean paused = false;
	/**
	 * Starts true, so a player that has never been started reports finished.
	 */
	private boolean finished = true;
	private boolean initialised = false;
	private boolean invalid = false;
	//The underlying player object we're wrapping up. 
	private Player underlyingPlayer;
	//The input stream we're using. 
	private InputStream inputStream = null;
	//The audio clipID (referenced by the CID)
	private short clipID;
	//The time that this player was created (in ms)
	private long creationTime = 0;
	//The follow object contains any listeners we should tell about events that
	//ocurr to the underlying player object.
	private Vector listeners = new Vector();
	//The time offset into the stream.
	long mediaTime;

	//A method to return the time that this AudioPlayer was created
	public long getCreationTime()
	{
		return creationTime;
	}

	//A mthod to return the clipID
	public short getClipID()
	{
		return clipID;
	}

	//Creates a new AudioPlayer object
	public AudioPlayer(short clipID, TrfsArchive trfsArchive)
	{
		//The audio player object we care about
		instance = this;

		//The trfsArchive object should there be one available
		this.trfsArchive = trfsArchive;

		//The id of the clip we're going to use
		this.clipID = clipID;

		this.creationTime = System.currentTimeMillis();

		//Start the clip loading in the background.
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{

					inputStream = instance.trfsArchive.openMP3File(instance.clipID + ".snd");

					underlyingPlayer = Manager.createPlayer(inputStream, "audio/mpeg");
					underlyingPlayer.realize();
					underlyingPlayer.prefetch();

					//Add ourself as a PlayerListener
					underlyingPlayer.addPlayerListener(instance);

					//The clip is now ready, so notify anyone waiting on the initialised flag
					synchronized(lockObject)
					{
						// Both steps run under the lock, so the woken thread resumes only after
						// initialised is true.
						lockObject.notify();
						initialised = true;
					}
				}
				catch (IOException ioe)
				{
					// Marks the player invalid, so start() and pause() then throw MediaException.
					instance.invalid = true;
				}
				catch (MediaException mex)
				{
					mex.printStackTrace();
					instance.invalid = true;
				}
				finally
				{
					// On failure a start() already waiting is woken too, and then throws.
					synchronized(lockObject)
					{
						lockObject.notify();
					}
				}
			}
		});

		thread.start();

	}

	/**
	 * Starts the clip playing from the last paused position
	 */
	public void start() throws MediaException
	{

		try
		{

			if (invalid)
			{
				throw new MediaException("Clip hasn't loaded correctly");
			}
			else if (!initialised)
			{
				synchronized(lockObject)
				{
					try
					{
						// Waits until the loader thread has set initialised or invalid; the test
						// under the lock catches a load that ended before this wait.
						while (!initialised && !invalid)
						{
							lockObject.wait();
						}
						if (invalid)
						{
							throw new MediaException("Clip hasn't loaded correctly");
						}
					}
					catch (InterruptedException ie)
					{
						System.err.println("Interrupted Exception thrown while waiting to start clip to load");
						ie.printStackTrace();
					}
				}
			}

			//It isn't legal to call reallize again once it has been called
			//once and not deallocated. This is because sending a realizing
			//method call causes a transition in the finite state machine.
			//As we've not deallocated, calling start should do the trick.
			finished = false;

			// Resumes from the stored position. If seeking fails, it plays from 0 instead.
			if (paused)
			{
				//Now set the media time to be where it was before (if the player
				//isn't already there)
				try
				{
					if (underlyingPlayer.getMediaTime() != mediaTime)
					{
						underlyingPlayer.setMediaTime(mediaTime);
					}

				}
				catch (MediaException ex)
				{
					//Can't set the media time.
					System.err.print("Couldn't set media time to " + mediaTime);
					System.err.println(" " + ex.getMessage());
					//No choice but to restart from the beginning
					mediaTime = 0;
					underlyingPlayer.setMediaTime(0);
				}
				paused = false;
			}
			else
			{
				// When not paused, playback always starts from the beginning.
				paused = false;
				mediaTime = 0;
			}

			underlyingPlayer.start();
				
			

		}
		catch (IllegalStateException ile)
		{
			ile.printStackTrace();
		}

	}

	/**
	 * Pauses the clip. Store's the current position of the clip for later
	 * resumption.
	 */
	public void pause() throws MediaException
	{
		try
		{
			if (invalid)
			{
				throw new MediaException("Clip hasn't loaded correctly");
			}
			// The position is read before stop() so that a later start() can resume from it. A
			// player still loading has nothing to stop.
			if (initialised)
			{
				mediaTime = underlyingPlayer.getMediaTime();
				underlyingPlayer.stop();
			}
			paused = true;

		}

		catch (IllegalStateException ile)
		{
			ile.printStackTrace();
		}
	}

	/**
	 * Stop the player and set the media time to the beginning of the clip
	 */
	public void stop() throws MediaException
	{
		mediaTime = 0;
		// A player still loading, or one that failed to load, has nothing to stop or rewind.
		if (initialised)
		{
			underlyingPlayer.stop();
			underlyingPlayer.setMediaTime(mediaTime);
		}
		paused = false;
		finished = true;
		// Listeners get END_OF_MEDIA here too, just as at a natural end.
		updateListeners(PlayerListener.END_OF_MEDIA, null);
	}

	/**
	 * Only seeks to 0; it neither starts playback nor changes paused or finished.
	 */
	public void restart() throws MediaException
	{
		mediaTime = 0;
		underlyingPlayer.setMediaTime(mediaTime);
	}

	/**
	 * @return True, if this ClipPlayer is currently paused False, otherwise
	 */
	public boolean isPaused()
	{
		return paused;
	}

	/**
	 *
	 * @return True, if the player has finished FALSE, otherwise
	 */
	public boolean isFinished()
	{
		return finished;
	}

	// Handling of player events.
	public void playerUpdate(Player player, String event, Object eventData)
	{
		// The event is compared by reference, so it matches only the PlayerListener constant
		// itself.
		if (event == PlayerListener.END_OF_MEDIA)
		{
			finished = true;
		}
		updateListeners(event, eventData);
	}

	/**
	 * The AudioPlayer object should be listened to. Permits other classes to
	 * listen to the PlayerState event that fires when the requested MediaType
	 * has finished playing
	 *
	 * @param listener
	 */
	public void addPlayerListener(AudioPlayerListener listener)
	{
		// A listener added twice is stored once.
		if (!this.listeners.contains(listener))
		{
			this.listeners.addElement(listener);
		}
	}

	/**
	 * The listener should stop listening to the AudioPlayer.
	 *
	 * @param listener
	 */
	public void removePlayerListener(AudioPlayerListener listener)
	{
		this.listeners.removeElement(listener);
	}

	/**
	 * Updates each of the listening classes when an event is fired and handles
	 * the event.
	 *
	 * @param event
	 * @param eventData
	 */
	private void updateListeners(String event, Object eventData)
	{
		if (listeners == null || listeners.size() == 0)
		{
			return;
		}
		Enumeration e = listeners.elements();
		while (e.hasMoreElements())
		{
			AudioPlayerListener listener = (AudioPlayerListener) e.nextElement();
			listener.playerUpdate(this, event, eventData);
		}

	}

	public VolumeControl getVolumeControl()
	{
		// Returns null until the loader thread has created the player.
		if (underlyingPlayer == null)
		{
			System.err.println("The underlying player hasn't been initialised yet");
			return null;
		}

		return ((VolumeControl) underlyingPlayer.getControl("VolumeControl"));
	}

	/**
	 * Release all resources allocated by this player
	 */
	public void dispose()
	{
		// The listeners are cleared first, so no events reach them after dispose.
		listeners.removeAllElements();

		if (underlyingPlayer == null)
		{
			//The player hasn't been set anywhere.
			return;
		}

		underlyingPlayer.removePlayerListener(this);

		try
		{
			// A player that is already closed is left alone, and its stream is not closed again
			// here.
			if (underlyingPlayer.getState() != Player.CLOSED)
			{
				underlyingPlayer.deallocate();
				underlyingPlayer.close();
				inputStream.close();
			}
		}
		catch (IOException ex)
		{
			System.err.println("Unable to close player input stream " + ex.getMessage());
		}
	}

	// Static helper methods for fading players in/out
	public static void fadeOut(AudioPlayer player, int stepSize) throws MediaException
	{
		player.pause();
	}

	public static void fadeIn(AudioPlayer player, int stepSize) throws MediaException
	{
		player.start();
		VolumeControl vc = player.getVolumeControl();

		if (vc != null)
		{
			// The volume is set only after start(), and only once a player exists.
			vc.setLevel(Settings.CurrentVolume);
		}

	}

	public String toString()
	{
		return "Clip: " + clipID;
	}

	class ClipLoader implements Runnable
	{

		TrfsArchive trfsArchive;
		AudioPlayer player;

		public ClipLoader(AudioPlayer player, TrfsArchive trfsArchive)
		{
			this.trfsArchive = trfsArchive;
			this.player = player;
		}

		public void run()
		{
		}
	}
}
