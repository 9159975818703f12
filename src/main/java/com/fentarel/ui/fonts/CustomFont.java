package com.fentarel.ui.fonts;

import javax.microedition.lcdui.Image;

/**
 * Base of the small bitmap fonts (CustomTinyFont, CustomTinyGreyFont). Their sheets use the same
 * layout as CustomVerticalFont's, one 128-cell column, so it adds nothing to it.
 */
public class CustomFont extends CustomVerticalFont
{
	protected CustomFont(Image image, int style, int size)
	{
		super(image, style, size);
	}
}
