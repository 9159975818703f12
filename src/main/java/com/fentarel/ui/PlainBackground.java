/*
 * Paints a white screen with one image centred on it and the soft key bar drawn last; the image is
 * loaded in initialise and dropped in dispose.
 */
package com.fentarel.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlainBackground extends FentarelBackground
{
	private Image backgroundImage = null;

	public PlainBackground(FentarelCanvas parent)
	{
		super(parent);
	}

	public void initialise()
	{
		try
		{
			backgroundImage = Image.createImage("/res/hummbabighead.png");
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			backgroundImage = null;
		}
		setDefaultRightSK("");		
		super.initialise();			
	}

	public void dispose()
	{
		super.dispose();		
		backgroundImage = null;
	}

	protected void paintElement(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (backgroundImage != null)
		{
			// Subtracts 15 from the height before centring: with a 320-pixel screen and a
			// 100-pixel image the top is (320-15-100)/2 = 102.
			g.drawImage(backgroundImage, (getWidth() - backgroundImage.getWidth())/2,
				(getHeight() - 15 - backgroundImage.getHeight())/2, Graphics.TOP | Graphics.LEFT);		
		}
		drawSoftkeyBar(g);
	}
}
