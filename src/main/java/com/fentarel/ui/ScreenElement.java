package com.fentarel.ui;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every drawable element. Positions are relative to the parent, or to the canvas when
 * there is no parent. paint does nothing until a subclass sets initialised.
 */
public abstract class ScreenElement
{
	public static final int NORMAL = 0;
	public static final int HIGHLIGHTED = 1;
	public static final int ACTIVE = 2;
	public static final int DISABLED = 3;

	// Default dimensions of this element; subclasses override getWidth/getHeight.
	private int minWidth = 0;
	private int minHeight = 0;

	// Specifies the coordinates of this element.
	protected int xPosition = 0;
	protected int yPosition = 0;

	// Specifies how the element is drawn (NORMAL, HIGHLIGHTED, ...).
	private int drawMode = NORMAL;

	// The canvas this element is drawn on
	private FentarelCanvas baseCanvas = null;

	// Specifies the screen element that contains this element;
	private ScreenElement parent = null;

	// A single global as the parent is *not* guaranteed
	private UIEventListener eventListener = null;

	// Specifies whether element has been initialized
	protected boolean initialised = false;

	// Stores whether or not the y position is measured from the bottom.
	protected boolean fromBottom = false;

	// Stores whether or not the x position is measured from the right.
	protected boolean fromRight = false;

	// Stores whether or not the x width of this helement should be stretched
	// to take up the full x size of the containing element.
	protected boolean stretchHorizontally = false;

	// Stores whether or not this element should be center aligned along x axis
	protected boolean centerHorizontally = false;

	// Stores whether or not the y width of this helement should be stretched
	// to take up the full y size of the containing element.
	protected boolean stretchVertically = false;

	// This value specifies the lower bound of any scrolling capabilities
	// this element may possess.
	protected int yLowerBound = 0;

	/**
	 * Static, so all elements share one stack. Nested paints must therefore end in the reverse
	 * order they began.
	 */
	private static Stack clipStack = new Stack();

	public int getWidth()
	{
		return this.minWidth;
	}

	public int getHeight()
	{
		return this.minHeight;
	}

	public int getXPosition()
	{
		// Centring overrides fromRight and fromBottom is ignored here; it needs a non-null parent.
		if (centerHorizontally)
			return (this.getParent().getWidth() - this.getWidth() ) / 2;
		
		// Here xPosition is the distance from the right edge; for example parent width 240 and
		// xPosition 40 gives 200.
		if (this.fromRight)
		{
			if (this.getParent() != null)
				return this.getParent().getWidth() - this.xPosition;
			else
				return this.baseCanvas.getWidth() - this.xPosition;
		}
		return this.xPosition;
	}

	public int getYPosition()
	{
		// Here yPosition is the distance from the bottom edge, measured against the parent or else
		// the canvas.
		if (this.fromBottom)
		{
			if (this.getParent() != null)
				return this.getParent().getHeight() - this.yPosition;
			else
				return this.baseCanvas.getHeight() - this.yPosition;
		}
		return this.yPosition;
	}

	public void setPosition(int x, int y)
	{
		this.xPosition = x;
		this.yPosition = y;
	}

	//////////////////////////////////////////////////////////////////////

	protected ScreenElement(FentarelCanvas baseCanvas)
	{
		this.baseCanvas = baseCanvas;
		this.parent  = null;
		// The event listener is always the base canvas, even for child elements.
		this.eventListener = baseCanvas;
	}

	protected ScreenElement(ScreenElement parent)
	{
		// The parent must already hold its canvas, because the child copies it.
		this.baseCanvas = parent.getBaseCanvas();
		this.parent = parent;
		this.eventListener = baseCanvas;
	}

	protected abstract void paintElement(Graphics g);

	protected void beginPaint(Graphics g)
	{
		// Translate to where the current element is placed within the
		// graphics page.  We preserve any current clip and set the new clip
		// to be the intersection of the current clip area and the screen
		// element's area (the element's x, y, width, and height).
		g.translate(getXPosition(), getYPosition());
		// The clip is given in translated coordinates, so the element's own area starts at 0,0.
		this.mergeClip(g, 0,0, getWidth(), getHeight());
	}

	protected void endPaint(Graphics g)
	{
		// Restore the clipping region.
		// Translate back to the previous origin.
		resetClip(g);
		// Undoes the translate using the position read again, so the position must not change
		// during paintElement.
		g.translate(-getXPosition(), -getYPosition());

	}

	public void paint(Graphics g)
	{
		if (!initialised)
			return;

		// beginPaint and endPaint must always pair, because each pushes or pops the shared clip
		// stack.
		beginPaint(g);	
		paintElement(g);
		endPaint(g);
	}

	// Sets how the element is drawn, e.g. NORMAL or HIGHLIGHTED
	public void setDrawMode(int mode)
	{
		this.drawMode = mode;
	}

	protected int getDrawMode()
	{
		return this.drawMode;
	}

	public boolean keyPressed(int keyCode)
	{
		return false;
	}

	public boolean keyRepeated(int keyCode)
	{
		return false;
	}

	public boolean keyReleased(int keyCode)
	{
		return false;
	}

	public void pointerPressed(int x, int y)
	{
	}

	public void pointerReleased(int x, int y)
	{
	}

	public void pointerDragged(int x, int y)
	{
	}

	/////////////////////////////////////////////////////////////////

	protected final FentarelCanvas getBaseCanvas()
	{
		return this.baseCanvas;
	}

	protected final UIEventListener getEventListener()
	{
		return eventListener;
	}

	protected final ScreenElement getParent()
	{
		return parent;
	}

	public int getScreenWidth()
	{
		return baseCanvas.getWidth();
	}

	public int getScreenHeight()
	{
		return baseCanvas.getHeight();
	}

	public void repaint()
	{
		baseCanvas.repaint();
	}
	public abstract void initialise();
	public abstract void dispose();


	// The next two methods are used for determining whether or not this
	// element should be drawn.
	// If any portion of this element lies within the clip region, it should draw this element.
	protected void mergeClip(Graphics g, int x, int y, int width, int height)
	{
		// Get the old clip in its translated state.
		ClipSettings oldcs = new ClipSettings();
		oldcs.x = g.getClipX();
		oldcs.y = g.getClipY();
		oldcs.width = g.getClipWidth();
		oldcs.height = g.getClipHeight();
		// The first push records the outermost clip. That bottom entry stays, because resetClip
		// pops only the entry pushed below.
		if (clipStack.empty())
		{
			clipStack.push(oldcs);
		}

		// Get the new clip in its translated state.
		ClipSettings newcs = new ClipSettings();
		// This is the clip before narrowing, which resetClip restores.
		newcs.x = g.getClipX();
		newcs.y = g.getClipY();
		newcs.width = g.getClipWidth();
		newcs.height = g.getClipHeight();

		// Save the new clip for the restore operation.
		clipStack.push(newcs);

		// Prepare input for the test.
		int xw = x+width;
		int yh = y+height;
		int cxw = oldcs.x+oldcs.width;
		int cyh = oldcs.y+oldcs.height;

		// Test for intersection.

		if ( x <= cxw && xw >= oldcs.x && y <= cyh && yh >= oldcs.y)
		{	// Yes, an intersection exists.
			if (oldcs.x > x)
				x = oldcs.x; // Use the left edge of the oldclip.
			if (oldcs.y > y)
				y = oldcs.y; // Use the upper edge of the oldclip.
			if (cxw < xw)
				width = cxw - x; // Use the width of oldclip.
			else
				width = xw - x; // Use the width of the element.
			if (cyh < yh)
				height = cyh - y; // Use the height of oldclip.
			else
				height = yh - y; // Use the height of the element.
			g.setClip(x, y, width, height);
		}
		else
		{	// No intersection exists.  Clip out everything.
			// Nothing overlaps, so the element draws nothing. The entry above is still pushed, so
			// resetClip stays paired.
			g.setClip(0, 0, 0, 0);
		}
	}

	protected void resetClip(Graphics g)
	{
		ClipSettings cs = (ClipSettings) clipStack.pop();
		g.setClip(cs.x, cs.y, cs.width, cs.height);
	}

	// Inner class ClipSettings to hold/aggregate clip information.
	class ClipSettings
	{
		public int x=0;
		public int y=0;
		public int width=0;
		public int height=0;
	}

}
