package SelmeVel.data;

import SelmeVel.TourismRadioMIDlit;
import SelmeVel.dto.GreaterLocation;
import SelmeVel.dto.GreaterLocationAdvert;
import SelmeVel.dto.Intellipoint;
import SelmeVel.dto.IntellipointAdvert;
import SelmeVel.dto.PlayableShape;
import SelmeVel.geometry.FixedPointCoordinate;
import SelmeVel.geometry.Rectangle;
import SelmeVel.location.rtree.RTree;
import SelmeVel.location.rtree.RTreeHeader;
import SelmeVel.location.rtree.RTreeMapItem;
import SelmeVel.location.rtree.RType;
import SelmeVel.trfs.TrfsArchive;
import SelmeVel.trfs.TrfsArchiveException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.location.Location;

/**
 * This class is used to handle the loading of content from the data manifests
 */
public class DataManager
{
//*******************************************************************************
//******************************* Public Constants ******************************
	public static final int INT = 1;
	/**
	 * Distinct powers of two, so a combination such as INT | GRL = 3 stays distinguishable.
	 */
	public static final int GRL = 2;
	public static final int INTAD = 4;
	public static final int GRLAD = 8;

//*******************************************************************************
//******************************* Private Variables *****************************
	/**
	 * This is the list of package folders
	 */
	Vector packageFolders;

	/**
	 * This is the list of playable data providers
	 */
	Vector playableProviders;

	/**
	 * This is the number of allows play items
	 * Only playable items are counted here
	 * (This count does NOT include non-playable items or advertisements)
	 */
	int playableItemCount;

	/**
	 * This is the Trfs Archive associated with this data manager
	 */
	TrfsArchive trfsArchive;

	/**
	 * The rTreeHeader associated with this package
	 */
	RTreeHeader rTreeHeader;

	/**
	 * The data manager rTree
	 */
	RTree rTree;

	/**
	 * This is the list of listeners to be updated when a package finishes loading
	 */
	Vector packageOpenListeners;

	/**
	 * Boolean which is set to true when a package is completely loaded and is ready
	 * for limited editing.  Set to false on dispose.
	 */
	private boolean isvalid;

	String packageFolder;

		/**
	 * Constructor
	 */
	public DataManager()
	{
		playableProviders = new Vector();
		packageOpenListeners = new Vector();
		isvalid = false;
	}

//***************************************************************************
//******************************* rTree methods *****************************
	

	/**
	 * Loads a new RTree package into the appropriate data providers
	 */
	public void openPackage(String packageName)
	{
		Thread thread;

		// Returns at once. isValid stays false until loading ends, and the result reaches the
		// listeners on the new thread.
		thread = new OpenPackageThread(this, packageName);

		thread.start();
	}

	/**
	 * Returns true if the package has completely loaded and is safe to do
	 * 		limited editing.
	 * Without this test there is a possibility to edit a package during parsing
	 * 		resulting in undefined results.
	 */
	public boolean isValid()
	{
		return isvalid;
	}

	/**
	 * Returns a list of all the available packages available.
	 *
	 */
	public static Vector GetPackages(Vector folders)
	{
		Vector packages = new Vector();
		Enumeration e = folders.elements();

		while (e.hasMoreElements())
		{
			try
			{
				String folder = (String)e.nextElement();
				// Each folder must end with "/", because package file names are appended to it
				// directly.
				FileConnection dir = (FileConnection)Connector.open("file:///" + folder, Connector.READ);
				Enumeration flist = dir.list("*.trfs", false);

				while (flist.hasMoreElements())
				{
					String packageName = (String)flist.nextElement();
					String fileName = "file:///" + folder + packageName;

					try
					{
						TrfsArchive arc = new TrfsArchive(fileName);
						PackagePair pair = new PackagePair();
						pair.filename = fileName;
						pair.name = arc.getArchiveName();
						pair.boundingBox = arc.getBoundingBox();
						pair.filesSize = arc.getArchiveSize();
						pair.clipsCount = arc.getClipsCount();
						arc = null;

						packages.addElement(pair);
					}
					catch (SecurityException secu)
					{
						// Rethrown so the outer handler sees it: any access denial discards every
						// package found so far, including those from earlier folders. Other
						// failures skip only that one archive.
						throw secu;
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

				dir.close();
			}
			catch (SecurityException securityEx)
			{
				System.err.println("Access denied opening file in GetPackages: " +
					securityEx.getMessage());
				packages.removeAllElements();
				return packages;
			}
			catch (Exception ex)
			{
				System.err.println(ex.getMessage());
				ex.printStackTrace();
			}
		}
		// Not set when the method returns early because access was denied.
		TourismRadioMIDlit.initialisationComplete = true;
		return packages;
	}

	/**
	 * Returns the current trfs archive
	 *
	 * @return
	 */
	public TrfsArchive getTrfsArchive()
	{
		return trfsArchive;
	}

	/**
	 * Returns the number of playable items currently loaded
	 */
	public int getPlayableItemCount()
	{
		// Reads the loaded spatial index header, so this is only usable after a package has opened
		// successfully.
		return this.rTreeHeader.getRTItemCount();
	}

	/**
	 * @param position This is the position to search
	 * @return A vector of the nearby items
	 */
	public Vector getPlayableItems(Location position)
	{
		// A linear scan over every provider's items, with a new coordinate built for each
		// containment test.
		Vector result = new Vector();
		Enumeration providers = playableProviders.elements();

		while (providers.hasMoreElements())
		{
			PlayableDataProvider provider = (PlayableDataProvider)providers.nextElement();
			Enumeration items = provider.getAll().elements();

			while (items.hasMoreElements())
			{
				PlayableShape pitem = (PlayableShape)items.nextElement();
				if (pitem.contains(new FixedPointCoordinate(position.getQualifiedCoordinates())))
				{
					result.addElement(pitem);
				}
			}
		}

		return result;
	}

	/**
	 * @param location This is the position to search
	 * @return Always null
	 */
	public Vector getRTreeItems(Location location)
	{
		FixedPointCoordinate temp = new FixedPointCoordinate(location.getQualifiedCoordinates());

		return null;
	}

	/**
	 * @return A vector of all the Intellipoints of the playable providers
	 */
	public Vector getAllIntellipoints()
	{
		Vector result = new Vector();

		Enumeration providers = playableProviders.elements();

		while (providers.hasMoreElements())
		{
			PlayableDataProvider provider = (PlayableDataProvider)providers.nextElement();
			Enumeration items = provider.getAll().elements();

			while (items.hasMoreElements())
			{
				PlayableShape pitem = (PlayableShape)items.nextElement();
				if (pitem instanceof Intellipoint)
				{
					result.addElement(pitem);
				}
			}
		}

		return result;
	}


	/**
	 * Opens and parses each item's manifest just to copy its identifier. Unlike fillItems, the
	 * parsed shape is not cached, so every call reads the files again.
	 */
	public Vector getItemsIn(Rectangle rect)
	{			
		Vector items = new Vector();
		this.rTree.getItemsIn(rect, items);
		
		for (int i = 0; i < items.size(); i++)
		{
			RTreeMapItem it = (RTreeMapItem)items.elementAt(i);
			fillWithIdFromManifest(it);
		}

		return items;
		
		
	}


	/**
	 * @param position
	 * @return Vector of active PlayableShapes at the given Location
	 */
	public Vector getPlayableItemsAt(Location position, int playableType)
	{
		Vector items = new Vector();

		//Get the latitude and longitude
		double lat = position.getQualifiedCoordinates().getLatitude();
		double lon = position.getQualifiedCoordinates().getLongitude();
		//Fill the vector with active MapItems
		FixedPointCoordinate coord = new FixedPointCoordinate(lat,lon);
		// Needs a successfully opened package, because rTree is only set by the loading thread.
		this.rTree.getItemsAt(coord, items , playableType);
		
		return fillItems(items);
	}

	/**
	 * @param position
	 * @return Vector of active MapShapeItems at the given Location
	 */
	public Vector getItemsAt(Location position, int playableType)
	{
		Vector items = new Vector();

		//Get the latitude and longitude
		double lat = position.getQualifiedCoordinates().getLatitude();
		double lon = position.getQualifiedCoordinates().getLongitude();
		//Fill the vector with active MapItems
		FixedPointCoordinate coord = new FixedPointCoordinate(lat, lon);
		this.rTree.getItemsAt(coord, items , playableType);
		// Returns raw RTreeMapItems; no manifest is read here.
		return items;
	}

	/**
	 * this method is used to transform a collection of RTreeMapItems in a collection of fully parsed MapShapes
	 * 		(if needed) - the m.f. is parsed.
	 * @param mapItems A Vector containing RTreeMapItems.
	 * @return A Vector containing MapShape objects.
	 */
		private Vector fillItems(Vector mapItems)
		{
			// A shape parsed earlier is reused from its map item. Items whose manifest cannot be
			// read, or whose type byte is not 0 to 3, are left out, so the output can be shorter
			// than the input.
			Vector output = new Vector();
			Enumeration e = mapItems.elements();
			
			while (e.hasMoreElements())
			{
				RTreeMapItem mapItem = (RTreeMapItem)e.nextElement();
				if(mapItem.getPlayableShape() != null)
				{
					//already parsed the M.F.
					output.addElement(mapItem.getPlayableShape());
					continue;
				}
				
				// The stream is closed in the finally block on every path, including parse errors.
				DataInputStream dataStream = null;
				PlayableShape item = null;
				
				try
				{
					dataStream = new DataInputStream(trfsArchive.openFile(mapItem.getMapItemID() + ".mf"));
					
					//Open the manifest file and find out what kind of file it is
					int itemType = dataStream.readByte() & 0xFF;
					
					switch (itemType)
					{
						case RType.INTELLIPOINT:
							item = new Intellipoint(packageFolder);
							break;
						
						case RType.GREATERLOCATION:
							item = new GreaterLocation(packageFolder);
							break;
						
						case RType.INTELLIPOINT_ADVERT:
							item = new IntellipointAdvert(packageFolder);
							break;
						
						case RType.GREATERLOCATION_ADVERT:
							item = new GreaterLocationAdvert(packageFolder);
							break;
						
						default:
							System.out.println("Not filling something we ought to fill");
							break;
					}
					
						// If we have a valid PlayableShape load the manifest
					if (item != null)
					{
						// Add this intellipoint to the list of intellipoints
						item.parseManifest(dataStream);
						output.addElement(item);
						// Cached only after a successful parse, so a failed item is retried on the
						// next call.
						mapItem.setPlayableShapeItem(item);
					}
				}
				catch (TrfsArchiveException trfsex)
				{
					System.err.println("TRFS Archive exception: " + trfsex);
				}
				catch (IOException ioex)
				{
					System.err.println("IO exception: " + ioex);
				}
				finally
				{
					try
					{
						if (dataStream != null)
						{
							dataStream.close();
						}
					}
					catch (IOException ex)
					{
						System.err.println("Can't close stream: " + ex);
					}
				}
			}
			return output;
		}
		
		/**
		 * Uses the same type dispatch as fillItems but keeps only the identifier. On any failure
		 * the item's identifier is left unchanged.
		 */
		private void fillWithIdFromManifest(RTreeMapItem mapItem)
		{
			DataInputStream dataStream = null;
			PlayableShape item = null;
			
			try
			{
				dataStream = new DataInputStream(trfsArchive.openFile(mapItem.getMapItemID() + ".mf"));
				
				//Open the manifest file and find out what kind of file it is
				int itemType = dataStream.readByte() & 0xFF;
				
				switch (itemType)
				{
					case RType.INTELLIPOINT:
					item = new Intellipoint(packageFolder);
					break;
						
					case RType.GREATERLOCATION:
					item = new GreaterLocation(packageFolder);
					break;
						
					case RType.INTELLIPOINT_ADVERT:
					item = new IntellipointAdvert(packageFolder);
					break;
						
					case RType.GREATERLOCATION_ADVERT:
					item = new GreaterLocationAdvert(packageFolder);
					break;
						
					default:
					System.out.println("Not filling something we ought to fill");
					break;
				}				
				// If we have a valid PlayableShape load the manifest
				if (item != null)
				{
					item.parseManifest(dataStream);
					mapItem.setIdentifier(item.getIdentifier());
				}
			}
			catch (TrfsArchiveException trfsex)
			{
				System.err.println("TRFS Archive exception: " + trfsex);
			}
			catch (IOException ioex)
			{
				System.err.println("IO exception: " + ioex);
			}
			finally
			{
				try
				{
					if (dataStream != null)
					{
						dataStream.close();
					}
				}
				catch (IOException ex)
				{
					System.err.println("Can't close stream: " + ex);
				}
			}
		}

		


	/**
	 * Disposes of any locally held items
	 */
	public void dispose()
	{
		// Listeners are cleared too, so a later openPackage notifies no one unless they register
		// again. trfsArchive and rTree are not released here.
		Enumeration e = playableProviders.elements();
		PlayableDataProvider provider;

		while (e.hasMoreElements())
		{
			provider = (PlayableDataProvider)e.nextElement();
			provider.dispose();
		}

		playableProviders.removeAllElements();

		packageOpenListeners.removeAllElements();

		playableItemCount = 0;

		isvalid = false;

		System.out.println("DataManager: Disposed");
	}

	/**
	 * @param listener The listener to be added
	 */
	public void addPackageOpenListener(PackageOpenListener listener)
	{
		packageOpenListeners.addElement(listener);
	}

	/**
	 * @param listener The listener to be removed
	 */
	public void removePackageOpenListener(PackageOpenListener listener)
	{
		packageOpenListeners.removeElement(listener);
	}

	/**
	 * Inner class that will start the loading of a package in a thread
	 */
	static class OpenPackageThread extends Thread
	{
		private final DataManager manager;
		String packageName;

		public OpenPackageThread(DataManager manager, String packageName)
		{
			this.manager = manager;
			this.packageName = packageName;
		}

		public void run()
		{
			boolean success = false;
			// Kept false for the whole load, so callers checking isValid do not edit a package
			// while it is still being parsed.
			manager.isvalid = false;

			//1. open the Archive
			try
			{
				manager.packageFolder = packageName.substring(0, packageName.lastIndexOf('.'));

				System.out.println("DataManager: packageFolder: " + manager.packageFolder);

				manager.trfsArchive = new TrfsArchive(packageName);
				manager.trfsArchive.loadArchive();
				System.out.println("Loaded Archive");
				// An archive without a "SpatialIndex" entry is reported as a failure even though
				// nothing was thrown.
				if (manager.trfsArchive.containsFile("SpatialIndex"))
				{
					InputStream stream = manager.trfsArchive.openFile("SpatialIndex");
					DataInputStream dis = new DataInputStream(stream);
					// The header is read before the tree because both come one after the other
					// from the same stream, which is closed whether or not they parse.
					try
					{
						manager.rTreeHeader = new RTreeHeader(dis);
						manager.rTree = RTree.createFromNode(dis);
					}
					finally
					{
						dis.close();
					}
					// On success, listeners receive the archive's own name instead of the path
					// that was passed in.
					packageName = manager.trfsArchive.getArchiveName();
					success = true;
				}
			}

			//if there are any problems, handle them (with debugging, of course)
			catch (TrfsArchiveException trfsEx)
			{
				System.err.println("TrfsArchiveException ERROR!! creating trfs archive");
				System.err.println(trfsEx.getMessage());
				trfsEx.printStackTrace();
			}
			catch (IOException ex)
			{
				System.err.println("ERROR!! creating trfs archive");
				System.err.println(ex.getMessage());
				ex.printStackTrace();
			}
			catch (SecurityException ex)
			{
				System.err.println("Security exception!");
			}

			// The package has either loaded okay, or raised an error
			manager.isvalid = success;

			//2.updates targeted listeners
			if (manager.packageOpenListeners.size() > 0)
			{
				Enumeration e = manager.packageOpenListeners.elements();
				while (e.hasMoreElements())
				{
					PackageOpenListener packageOpenListener = (PackageOpenListener)e.nextElement();
					if (success)
					{
						packageOpenListener.packageOpened(true, packageName, manager.rTreeHeader.getRTItemCount());
					}
					else
					{
						// On failure every listener gets this fixed message and a count of zero.
						packageOpenListener.packageOpened(false, "Unable to open package", 0);
					}

				}
			}
		}
	}
}
