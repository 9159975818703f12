/*
 * Lazily wraps /res/vfont.png in a single cached CustomVerticalFont with style and size 0, so text
 * is drawn plain, with no doubled glyphs or underline.
 */
package com.fentarel.ui.fonts;

import javax.microedition.lcdui.Image;

public class CustomBlackFont extends CustomVerticalFont 
{
	private static CustomBlackFont instance = null;
	
	public static CustomBlackFont getFont() 
	{
		if (instance == null) {
			Image image;
			try {
				image = Image.createImage("/res/vfont.png");	
				instance = new CustomBlackFont(image);
			} catch (Throwable t) {
				t.printStackTrace();
				// Nothing is cached on failure; the next call tries the load again.
				throw new IllegalArgumentException("Could not locate font: /res/vfont.png : " + t);
			}
		}
		return instance;
	}
	
	private CustomBlackFont(Image image) 
	{
		super(image, 0, 0);
		instance = this;
	}

}
