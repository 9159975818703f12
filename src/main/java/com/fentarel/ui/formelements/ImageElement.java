package com.fentarel.ui.formelements;

import com.fentarel.ui.ScreenElement;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an image at its own size. The image may be null, which gives a 0 by 0 element; it can be
 * set later, also from a background thread, after which the caller repaints.
 */
public class ImageElement extends FormElement
{
	private Image image;

	public ImageElement(ScreenElement parent, Image image)
	{
		super(parent, 0);
		this.image = image;
	}

	public void setImage(Image image)
	{
		this.image = image;
	}

	public int getWidth()
	{
		Image i = image;
		return i == null ? 0 : i.getWidth();
	}

	public int getHeight()
	{
		Image i = image;
		return i == null ? 0 : i.getHeight();
	}

	protected void paintElement(Graphics g)
	{
		Image i = image;
		if (i != null)
			g.drawImage(i, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
