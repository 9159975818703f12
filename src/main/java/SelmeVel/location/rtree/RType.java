package SelmeVel.location.rtree;

/**
 * These values equal nodeType >> 2: bit 0 marks an area and bit 1 marks an advert.
 */
public interface RType
{
	//The type of item represented in the R-Tree
	static final int INTELLIPOINT = 0;
	static final int GREATERLOCATION = 1;
	static final int INTELLIPOINT_ADVERT = 2;
	static final int GREATERLOCATION_ADVERT = 3;

}
