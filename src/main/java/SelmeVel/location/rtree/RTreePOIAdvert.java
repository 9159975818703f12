package SelmeVel.location.rtree;

/**
 * An RTree node for a Intellipoint advert
 */
public class RTreePOIAdvert extends RTreePOI
{
	/**
	 * Initializes a new Intellipoint advert object
	 * 
	 * @param id The ID associated with the Intellipoint
	 * @param name The name of the Intellipoint
	 * @param latitude The latitude of the Intellipoint
	 * @param longitude The longitude of the Intellipoint
	 */
	public RTreePOIAdvert(int id, String name, int latitude, int longitude)
	{
		// Holds the same data as RTreePOI. The subclass lets an instanceof test tell adverts
		// apart.
		super(id, name, latitude, longitude);
	}
}
