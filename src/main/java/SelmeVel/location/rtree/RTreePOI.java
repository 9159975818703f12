package SelmeVel.location.rtree;

import SelmeVel.geometry.FixedPointCoordinate;

/**
 * An RTree node for a Intellipoint
 */
public class RTreePOI extends RTreeMapItem
{
	/**
	 * Latitude and longitude are integers scaled by 10,000,000; the Dbl getters divide that factor
	 * back out.
	 */
	private int latitude;
	private int longitude;
	
	/**
	 * Initializes a new Intellipoint object
	 * 
	 * @param id The ID associated with the Intellipoint
	 * @param name The name of the Intellipoint
	 * @param latitude The latitude of the Intellipoint
	 * @param longitude The longitude of the Intellipoint
	 */
	public RTreePOI(int id, String name, int latitude, int longitude)
	{
		super(id, name);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * @return The latitude/longitude assoicated with this Intellipoint. 
	 */
	public FixedPointCoordinate getCenter()
	{
		// Builds a new coordinate on every call, with latitude first.
		return new FixedPointCoordinate(latitude, longitude);
	}

	/** 
	 * @return The latitute for the object in full precision. */
	public int getLatitude()
	{
		return latitude;
	}

	/** 
	 * @return The longitute for the object in full precision. */
	public int getLongitude()
	{
		return longitude;
	}
	
	/** 
	 * @return The latitute for the object in double precision. */
	public double getLatitudeDbl()
	{
		// For example, 515000000 becomes 51.5.
		return (double) latitude / FixedPointCoordinate.MULTIPLIER;
	}

	/** 
	 * @return The longitute for the object in double precision. */
	public double getLongitudeDbl()
	{
		return (double) longitude / FixedPointCoordinate.MULTIPLIER;
	}
}
