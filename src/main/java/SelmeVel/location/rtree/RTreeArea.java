/*
 * Map item for an area leaf, holding the polygon that RTree.getItemsAt tests points against.
 */
package SelmeVel.location.rtree;

import SelmeVel.geometry.Polygon;

public class RTreeArea extends RTreeMapItem
{
	Polygon region;
	
	public RTreeArea(int id, String name, Polygon region)
	{
		super(id, name);
		this.region = region;
	}

	public final Polygon getRegion()
	{
		return region;
	}
}
