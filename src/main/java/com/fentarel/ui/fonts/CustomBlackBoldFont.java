/*
 * Lazily creates one shared font from the /res/vfont.png strip; style and size 0 mean
 * CustomVerticalFont draws each glyph once, with no second bold pass or underline.
 */
package com.fentarel.ui.fonts;

import javax.microedition.lcdui.Image;

public class CustomBlackBoldFont extends CustomVerticalFont 
{
	private static CustomBlackBoldFont instance = null;
	
	public static CustomBlackBoldFont getFont() 
	{
		if (instance == null) {
			Image image;
			try {
				image = Image.createImage("/res/vfont.png");	
				instance = new CustomBlackBoldFont(image);
			} catch (Throwable t) {
				t.printStackTrace();
				// If the load fails, instance stays null, so a later getFont call retries it.
				throw new IllegalArgumentException("Could not locate font: /res/vfont.png : " + t);
			}
		}
		return instance;
	}
	
	private CustomBlackBoldFont(Image image) 
	{
		super(image, 0, 0);
		instance = this;
	}

}
