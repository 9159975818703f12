/*
 * Draws a vertical scrollbar along the right edge of a ScrollbarContainer from tiled images: an
 * outer track and an inner thumb, each built from a top cap, repeated middle pieces and a bottom
 * cap. Heights are rounded down to whole middle pieces, and the track follows the container's
 * current height on every getHeight call. Callers set the thumb length with setFullnessRatio and
 * its position with setVerticalProgress as a percentage, then call paint.
 */
package com.fentarel.ui.formelements;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scrollbar
{
	private Image scrollOutTop;
	private Image scrollOutMid;
	private Image scrollOutBot;

	private Image scrollInTop;
	private Image scrollInMid;
	private Image scrollInBot;

	private int outerHeight;
	private int innerHeight;
	private int progress;
	/**
	 * Stays false if any image failed to load; paint then only fills the background.
	 */
	private boolean imagesOk = false;
	
	ScrollbarContainer scrollbarContainer = null;
	
    public Scrollbar(ScrollbarContainer parent)
	{
		super();
		innerHeight = 0;
		progress = 0;
		scrollbarContainer = parent;
		try
		{
			scrollOutTop   = Image.createImage("/res/scrollouttop.png");
			scrollOutMid   = Image.createImage("/res/scrolloutmid.png");
			scrollOutBot   = Image.createImage("/res/scrolloutbot.png");
			scrollInTop    = Image.createImage("/res/scrollintop.png");
	        scrollInMid    = Image.createImage("/res/scrollinmid.png");
			scrollInBot    = Image.createImage("/res/scrollinbot.png");

			imagesOk = true;
		}
		catch (IOException ex)
		{
			// Blank 10 by 10 images keep the height sums below working.
			scrollOutTop   = Image.createImage(10,10);
			scrollOutMid   = Image.createImage(10,10);
			scrollOutBot   = Image.createImage(10,10);
			scrollInTop    = Image.createImage(10,10);
	        scrollInMid    = Image.createImage(10,10);
			scrollInBot    = Image.createImage(10,10);
			ex.printStackTrace();
		}
		// Example: container 103 high, caps 5 each, middle piece 10: (103-10)/10 gives 9 pieces,
		// so the track is 100 high.
		int segments = (parent.getContainerHeight()-scrollOutBot.getHeight()-scrollOutTop.getHeight());
		segments = segments/scrollOutMid.getHeight();
		outerHeight = segments*scrollOutMid.getHeight()+scrollOutBot.getHeight()+scrollOutTop.getHeight();

		segments = (outerHeight/4)-scrollInBot.getHeight()-scrollInTop.getHeight();
		segments = segments/scrollOutMid.getHeight();
		innerHeight = segments*scrollInMid.getHeight()+scrollInBot.getHeight()+scrollInTop.getHeight();
	}

	public void dispose()
	{
		imagesOk = false;
		scrollOutTop = null;
		scrollOutMid = null;
		scrollOutBot = null;
		scrollInTop = null;
        scrollInMid = null;
		scrollInBot = null;
	}

	public void setVerticalProgress(int value)
	{
		// Only values above 100 are clamped; negative values are kept as given.
		if(value > 100)
		{
			value = 100;
		}
		progress = value;
	}

    public int getVerticalProgress()
    {
    	return progress;
    }

	public int getHeight()
	{
			// Recomputed on each call so the track follows the container's height.
			int segments = (scrollbarContainer.getContainerHeight()-scrollOutBot.getHeight()-scrollOutTop.getHeight());
			segments = segments/scrollOutMid.getHeight();
			outerHeight = segments*scrollOutMid.getHeight()+scrollOutBot.getHeight()+scrollOutTop.getHeight();
		return outerHeight;
	}

	public void setFullnessRatio(float ratio)
	{
		// A ratio below 1 makes the thumb fill the track. Otherwise, for a 100 high track and
		// ratio 2, 100/2.5 gives 40; with caps of 5 and pieces of 10 the middle holds 3 pieces.
		if(ratio < 1)
		{
			innerHeight = getHeight();
		}
		else
		{
			innerHeight = (int)(getHeight()/(ratio+0.5));
		}
		int segments = (innerHeight-scrollInBot.getHeight()-scrollInTop.getHeight());
		if(segments<0)
		{
			segments = 1;
		}
		segments = segments/scrollOutMid.getHeight();
		innerHeight = segments*scrollInMid.getHeight()+scrollInBot.getHeight()+scrollInTop.getHeight();
	}

	public int getWidth()
	{
		return scrollOutMid.getWidth();
	}

	public void paint(Graphics g)
	{
		int offset = 0;
		int height = 0;
		int yPos = scrollbarContainer.getContainerY();
		int xPos = scrollbarContainer.getContainerX();
		xPos += scrollbarContainer.getContainerWidth()-this.getWidth();
		g.setColor(13816530);
		g.fillRect(xPos,yPos,this.getWidth(),this.getHeight());
		if(imagesOk)
		{
			g.drawImage(scrollOutTop,xPos,yPos,Graphics.TOP|Graphics.LEFT);
			offset = scrollOutTop.getHeight();
			height = scrollOutBot.getHeight();
			int inc = scrollOutMid.getHeight();
			while( offset+height < this.getHeight())
			{
	   			g.drawImage(scrollOutMid,xPos,yPos+offset,Graphics.TOP|Graphics.LEFT);
			    offset += inc;
			}
			// Anchored by its bottom to the track's end, so it covers whatever the last middle
			// piece overran.
			g.drawImage(scrollOutBot,xPos,(yPos+this.getHeight()),Graphics.BOTTOM|Graphics.LEFT);

        	// The thumb moves over the track length it does not cover: progress 50 with a 100
        	// track and a 40 thumb puts its top 30 pixels down.
        	yPos = yPos+(progress*(this.getHeight()-innerHeight))/100;
			g.drawImage(scrollInTop,xPos,yPos,Graphics.TOP|Graphics.LEFT);
			offset = scrollInTop.getHeight();
			height = scrollInBot.getHeight();
			inc = scrollInMid.getHeight();
			while( offset+height < innerHeight)
			{
	   			g.drawImage(scrollInMid,xPos,yPos+offset,Graphics.TOP|Graphics.LEFT);
			    offset += inc;
			}
			g.drawImage(scrollInBot,xPos,yPos+offset,Graphics.TOP|Graphics.LEFT);
		}
	}
}
