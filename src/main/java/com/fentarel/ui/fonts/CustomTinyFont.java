package com.fentarel.ui.fonts;

import javax.microedition.lcdui.Image;

public class CustomTinyFont extends CustomFont
{
	private static CustomTinyFont instance = null;
	
	/**
	 * A singleton. Returns the shared instance of this font.
	 * 
	 * @return CustomTinyFont instance
	 */
	public static CustomTinyFont getFont() 
	{
		// The shared instance is built on the first call. A failed load leaves it null, so later
		// calls retry.
		if (instance == null) 
		{
			Image image;
			try 
			{
				image = Image.createImage("/res/seriffont.png");	
				instance = new CustomTinyFont(image);
			} 
			catch (Throwable t) 
			{
				t.printStackTrace();
				throw new IllegalArgumentException("Could not locate font: /res/seriffont.png : " + t);
			}
		}
		return instance;
	}
	
	/**
	 * Returns a font based on the given image.
	 * 
	 * @param image
	 * @return CustomTinyFont
	 */
	public static CustomTinyFont getFont(Image image)
	{
		// The constructor also replaces the shared instance, so getFont() returns this font
		// afterwards.
		return new CustomTinyFont(image);
	}
	
	private CustomTinyFont(Image image)
	{
		super(image, 0, 0);
		instance = this;
	}
	
}
