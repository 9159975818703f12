/*
 * Loads images packaged under a fixed resource path, which is also exposed to callers.
 */
package SelmeVel;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceManager
{
	/*
	 * Variables
	 */
	static String resourcePath = "/SelmeVel/resources/";
	
	/*
	 * Methods
	 */
	public static Image getImage(String name)
	{
		try
		{
			return Image.createImage(resourcePath + name);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		// Reached only after an IOException, so callers get null instead of an image.
		return null;
	}
	
	public static String getResourceFolder()
	{
	    return resourcePath;
	}
}
