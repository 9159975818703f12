package SelmeVel.location.rtree;

import SelmeVel.dto.PlayableShape;

/**
 *	An abstract RTree node. 
 */
public abstract class RTreeMapItem
{
	/**
	 * Stays 0 until setIdentifier is called, and is kept separate from mapItemID.
	 */
	private long identifier = 0;
	
	private int mapItemID;
	private String name;
	
	/**
	 * Stays null until setPlayableShapeItem is called, so getPlayableShape may return null.
	 */
	private PlayableShape playableItem = null;
	
	/**
	 * Initializes a new R-Tree node.
	 * 
	 * @param id The ID of the item.
	 * @param name The name of the item. 
	 */
	protected RTreeMapItem(int id, String name)
	{
		this.mapItemID = id;
		this.name = name;
	}

	/**
	 * @return The ID of the map item.
	 */
	public int getMapItemID()
	{
		return mapItemID;
	}

	/**
	 *  @return The name of the map item.
	 */
	public String getName()
	{
		return name;
	}
	
	protected void setMapItemID(int id)
	{
		this.mapItemID = id;
	}
	
	protected void setName(String name)
	{
		this.name = name;
	}
	
	public String toString()
	{
		// For example, id 12 and name "Park" give "(12) Park".
		return "(" + mapItemID + ") " + name;
	}

	/**
	 * @return The identifier of the map item.
	 */
	public final long getIdentifier()
	{
		return identifier;
	}
	
	public void setIdentifier(long id)
	{
		identifier = id;
	}

	public void setPlayableShapeItem(PlayableShape item)
	{
		this.playableItem = item;
	}
	
	public PlayableShape getPlayableShape()
	{
		return this.playableItem;
	}
}
