package SelmeVel.media;

import javax.microedition.lcdui.Image;

/**
 * Contains a full image, optional thumbnail and filename;
 */
public class ImagePair
{
	public Image image;
	public String filename;
	public String shortfilename;
	/**
	 * The thumbnail stays null and takenOn stays 0 until a caller sets them.
	 */
	public Image thumbnail = null;
	public int takenOn = 0;
}
