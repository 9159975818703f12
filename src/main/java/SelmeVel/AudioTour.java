package SelmeVel;

import SelmeVel.data.DataManager;
import SelmeVel.data.PackageOpenListener;
import SelmeVel.location.GPSEngine;
import SelmeVel.location.GPSListener;

import java.util.Vector;

import javax.microedition.location.LocationException;
import javax.microedition.media.control.VolumeControl;

/**
 * Ties the data manager, GPS engine, playlist manager and DJ together, and starts playback when
 * the data manager reports that a package has opened.
 */
public class AudioTour implements PackageOpenListener
{
	/**
	 * This is the GPS position indicator
	 */
	private GPSEngine gpsEngine;

	/**
	 * This is the DJ that handles playback
	 */
	private DJ dj;

	/**
	 * This is the data manager
	 */
	private DataManager dataManager;

	/**
	 * This is the playlist manager
	 */
	private PlaylistManager playlistManager;

	/**
	 * Set only by start and resume, and cleared only by pause and closePackage, so it reflects
	 * calls made through this class rather than the DJ's own state.
	 */
	boolean playing = false;

	/**
	 * Constructor
	 */
	public AudioTour()
	{
		// Set up the various engines and interpreters
		dataManager = new DataManager();
		// Registered before any package can be opened, so the loading thread's callback always
		// reaches this object.
		dataManager.addPackageOpenListener(this);
		gpsEngine = new GPSEngine();
		dj  = new DJ();
	}

	/**
	 * Get a vector of all the available tour packages on the system
	 *
	 * @return
	 */
	public static Vector getAvailablePackages()
	{
		Vector folders = new Vector();
		String folder = "";
		folder = "Memory Card/Fentarel/";
		folders.addElement(folder);

		// On an access denial this is an empty vector rather than null, so the size check below is
		// always reached.
		Vector packages = DataManager.GetPackages(folders);

		if (packages.size() < 1)
		{
			System.err.println("No packages found");
		}

		return packages;
	}

	/**
	 * Initialize the tour
	 *
	 * @param packageName The filename of the package to be played back
	 */
	public boolean initialize(String packageName)
	{
		// A new playlist manager is built on every call. Position updates feed the playlist
		// manager, and its changes feed the DJ. The package opens on another thread, so returning
		// true does not mean it has loaded; the outcome arrives in packageOpened.
		playlistManager = new PlaylistManager(dataManager);
		gpsEngine.addPositionListener(playlistManager);
		playlistManager.addChangeListener(dj);
		dataManager.openPackage(packageName);

		return true;
	}

	/**
	 * Closes the current tour package
	 */
	public void closePackage()
	{
		// Must follow initialize: playlistManager is left null below, so a second call without a
		// new initialize fails on dispose.
		dj.stop();
		playing = false;

		gpsEngine.removePositionListener(playlistManager);
		playlistManager.dispose();
		playlistManager = null;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	/* (non-Javadoc)
	 * @see SelmeVel.data.PackageOpenListener#packageOpened(boolean, java.lang.String, int)
	 */
	public void packageOpened(boolean status, String packageName, int itemCount)
	{
		// Start playback of the package
		if (status == true)
		{
			// Runs on the package loading thread, not the caller's thread. The DJ starts only when
			// the package opened successfully.
			dj.start(dataManager);
		}
	}

	/**
	 * This method initializes the GPS engine and starts it in a separate thread
	 */
	public boolean start()
	{
		// The engine is initialized on the calling thread so a LocationException can be reported
		// as false. Any other exception is only logged, and the method still returns true.
		try
		{
			gpsEngine.initialize();

			// Start the jsr179 library in another thread
			StartEngineThread gpsThread = new StartEngineThread(this, gpsEngine);
			gpsThread.start();

			playing = true;
		}
		catch (LocationException le)
		{
			return false;
		}
		catch (Exception ex)
		{
			System.err.println("Unhandled exception in SelmeVel.start()");
			System.err.println(ex.getMessage() + " : " + ex.getClass());
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * Resumes playback
	 */
	public boolean resume()
	{
		playing = true;

		dj.resumePlayback();
		return true;
	}

	/**
	 * Pauses playback
	 */
	public boolean pause()
	{
		dj.pausePlayback();
		playing = false;

		return true;
	}

	/**
	 * Restarts the current track
	 */
	public void restartTrack()
	{
		dj.restartTrack();
	}

	/**
	 * Skips the current track
	 */
	public void skipTrack()
	{
		dj.skipTrack();
	}

	public VolumeControl getVolumeControl()
	{
		return dj.getVolumeControl();
	}

	/**
	 * Disposes of the engines and managers
	 */
	public void dispose()
	{
		// The GPS engine is stopped before the consumers of its updates are disposed, and is
		// itself disposed last.
		if (gpsEngine != null) gpsEngine.stop();
		if (dj != null) dj.dispose();
		if (playlistManager != null) playlistManager.dispose();
		if (dataManager != null) dataManager.dispose();
		if (gpsEngine != null) gpsEngine.dispose();

		System.out.println("SelmeVel: Disposed");
	}

	/**
	 * Adds a location listener to be updated when the current GPS position changes
	 *
	 * @param listener The listener to be added
	 */
	public void addPositionListener(GPSListener listener)
	{
		gpsEngine.addPositionListener(listener);
	}

	/**
	 * Add a status listener to be updated when the current GPS status changes
	 *	for example:
	 *		tracking
	 *		tracking lost
	 *		device error
	 *
	 * @param listener The listener to be added
	 */
	public void addStatusListener(GPSListener listener)
	{
		gpsEngine.addStatusListener(listener);
	}

	/**
	 * Removes a status listener that will not be updated when the current GPS status changes
	 *	for example:
	 *		tracking
	 *		tracking lost
	 *		device error
	 *
	 * @param listener The listener to be removed
	 */
	public void removeStatusListener(GPSListener listener)
	{
		gpsEngine.removeStatusListener(listener);
	}

	/**
	 * Removes a location listener that will not be updated when the current
	 *	GPS position changes
	 *
	 * @param listener The listener to be removed
	 */
	public void removePositionListener(GPSListener listener)
	{
		gpsEngine.removePositionListener(listener);
	}

	public DataManager getDataManager()
	{
		return dataManager;
	}

	/**
	 * Adds a listener to be updated when then content item that is playing
	 * 		currently changes
	 *
	 * @param listener The listener to be added
	 */
	public void addCurrentlyPlayingListener(CurrentlyPlayingListener listener)
	{
		dj.addPlaybackListener(listener);
	}

	/**
	 * Removes a listener that will not be updated when then content item that
	 * 		is playing currently changes
	 *
	 * @param listener The listener to be removed
	 */
	public void removeCurrentlyPlayingListener(CurrentlyPlayingListener listener)
	{
		dj.removePlaybackListener(listener);
	}

	/**
	 * This class runs the GPSEngine in another thread
	 */
	static class StartEngineThread extends Thread
	{
		private final AudioTour mobile;
		GPSEngine engine;

		/**
		 * @param gpsEngine
		 */
		public StartEngineThread(AudioTour mobile, GPSEngine gpsEngine)
		{
			this.mobile = mobile;
			this.engine = gpsEngine;
		}

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run()
		{
			try
			{
				// Runs the engine start off the caller's thread; start() has already returned by
				// the time this runs, so failures here are only logged.
				mobile.gpsEngine.start();
			}
			catch (Exception ex)
			{
				System.err.println("Unhandled exception in SelmeVel.start()");
				System.err.println(ex.getMessage() + " : " + ex.getClass());
				ex.printStackTrace();
			}
		}
	}
}
