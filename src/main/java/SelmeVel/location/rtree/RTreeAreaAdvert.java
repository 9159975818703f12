package SelmeVel.location.rtree;

import SelmeVel.geometry.Polygon;

/**
 *	An RTree node for a Greater Location advert
 */
public class RTreeAreaAdvert extends RTreeArea
{
	/**
	 * 
	 * @param id The id of the advert
	 * @param name The name of the advert
	 * @param region The bounding polygon
	 */
	public RTreeAreaAdvert(int id, String name, Polygon region)
	{
		// Adds no data; the subclass type alone marks the area as an advert.
		super(id, name, region);
	}
}
