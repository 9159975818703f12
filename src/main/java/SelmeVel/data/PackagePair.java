/*
 * Holds what GetPackages reads from one .trfs archive: display name, file URL, bounding box, clip
 * count and byte size.
 */
package SelmeVel.data;

import SelmeVel.geometry.Rectangle;

//********************************************************************
// This class represents a filename:name pair
//********************************************************************
public class PackagePair
{
	public String name;
	public String filename;
	public Rectangle boundingBox;
	public int clipsCount;
	public long filesSize;
}
