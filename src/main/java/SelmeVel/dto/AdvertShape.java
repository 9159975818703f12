package SelmeVel.dto;

import javax.microedition.lcdui.Image;

/**
 * Fields an Advert reads to draw itself. Advert treats a null image as no image.
 */
public interface AdvertShape {

	/** Unique Identifier */
	public long getIdentifier();

	/** Link */
	public String getLink();

	/** Name / Title */
	public String getName();

	/** Description / Tag Line */
	public String getDescription();

	/** Valid From */
	public int validFrom();

	/** Valid To */
	public int validTo();
	
	/** Image */
	public Image getImage();
}
