package SelmeVel.location.rtree;

import SelmeVel.trfs.TrfsArchiveException;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The spatial index header: a short version, a short item count and a page-size byte, read in that
 * order, 5 bytes in all.
 */
public class RTreeHeader
{
	short version;
	short mapItemCount;
	int pageSize;

	/**
	 * Constructs the R-Tree header block, extracting data from the reader
	 * 
	 * @param stream A stream, positioned at the beginning of the header block
	 * @exception TrfsArchiveException  Thrown if there is a problem with the header block itself
	 */
	public RTreeHeader(DataInputStream stream) throws IOException, TrfsArchiveException
	{
		this.version = stream.readShort();
		// The item count is a signed short, so it holds at most 32767.
		this.mapItemCount = stream.readShort();
		// The page size is read as a signed byte, so values above 127 come back negative.
		this.pageSize = stream.readByte();
	}

	/**
	 * Returns the version of the file format
	 * 
	 * @return The version index. */
	public short getVersion()
	{
		return version;
	}

	
	/**
	 * @return the total number of R-Tree items in the spatial index. Each item represents some cartographic entity. 
     */
	public short getRTItemCount()
	{
		return mapItemCount;
	}

	/** 
	 * @return The total number of child nodes within each R-Tree node.
	 */
	public int getPageSize()
	{
		return pageSize;
	}
}
