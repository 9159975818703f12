/*
 * Lazily loads /res/sanseriffontgrey.png once, passes it to CustomFont with style and size 0, and
 * caches the result for every later getFont call.
 */
package com.fentarel.ui.fonts;

import javax.microedition.lcdui.Image;

public class CustomTinyGreyFont extends CustomFont
{
	private static CustomTinyGreyFont instance = null;
	
	/**
	 * A singleton. Returns the shared instance of this font.
	 * 
	 * @return CustomTinyGreyFont instance
	 */
	public static CustomTinyGreyFont getFont() 
	{
		if (instance == null) 
		{
			Image image;
			try 
			{
				image = Image.createImage("/res/sanseriffontgrey.png");	
				instance = new CustomTinyGreyFont(image);
			} 
			catch (Throwable t) 
			{
				t.printStackTrace();
				// Failure leaves instance null, so the next getFont call tries again; the cause is
				// printed and added to the message.
				throw new IllegalArgumentException("Could not locate font: /res/sanseriffontgrey.png : " + t);
			}
		}
		return instance;
	}
		
	/**
	 * Private, and called only from getFont, so no second instance is built.
	 */
	private CustomTinyGreyFont(Image image)
	{
		super(image, 0, 0);
		instance = this;
	}
	
}
