/*
 * Draws one frame of a horizontal image strip as a status icon, marked to be positioned from the
 * bottom of its parent. The image is loaded only in initialise, so the size reports 24 by 24
 * before that or if loading fails. dispose drops the image again, and setState picks which frame
 * is shown.
 */
package com.fentarel.ui.overlayicons;

import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.ScreenElement;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class OverLayIcon extends ScreenElement 
{
	Image iconImage = null;
	private int stateCount = 1;
	private int currentState = 0;
	private String iconImageName = null;
	
	protected OverLayIcon(FentarelCanvas parent, String iconImageName, int stateCount) 
	{
		super(parent);
		this.stateCount = stateCount;
		this.iconImageName = iconImageName;
		fromBottom = true;
	}
	
	public void setState(int state)
	{
		currentState = state;
	}
	
	/**
	 * Each frame is the strip width divided by stateCount, e.g. a 48-pixel strip with 2 states
	 * gives 24.
	 */
	public int getWidth()
	{
		if (iconImage != null)
			return iconImage.getWidth()/stateCount;
		else
			return 24;
	}
	
	public int getHeight()
	{
		if (iconImage != null)
			return iconImage.getHeight();
		else
			return 24;
	}
	
	public void dispose() 
	{
		iconImage = null;
	}
	
	public void initialise() 
	{
		try {
			iconImage = Image.createImage(iconImageName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		initialised = true;
	}
	
	protected void paintElement(Graphics g) 
	{
		if (iconImage != null)
		{
			// Shifting the image left by one frame width per state brings that frame to the
			// origin, e.g. state 1 of a 24-wide frame draws the strip at x = -24.
			g.drawImage(iconImage, -getWidth()*currentState, 0, g.TOP | g.LEFT);
		}
	}
	
	public String toString()
	{
		return "OverlayIcon";
	}
}
