package com.fentarel.ui.ribbon;

import com.fentarel.ui.Form;

import javax.microedition.lcdui.Graphics;

/**
 * RibbonForm is the form shown below the ribbon for a RibbonIcon.
 * 
 * {@link com.fentarel.ui.Form}
 */
public class RibbonForm extends Form {

	/**
	 * Direction values; Ribbon passes the same numbers to RibbonIcon.close.
	 */
	public static final int DOWN  = 0;
	public static final int RIGHT = 1;
	public static final int UP 	  = 2;
	public static final int LEFT  = 3;

	// clip rectangle cached before painting
	private int parentClipX 	   = 0;
	private int parentClipY 	   = 0;
	private int parentClipWidth    = 0;
	private int parentClipHeight   = 0;

	// we'll cache the current translation values here
	private int translateX		   = 0;
	private int translateY		   = 0;

	private final int formMarginWidth = 5; // offset of the gap in the top edge around the parent icon
	
	/**
	 * paint notifies one thread waiting on this lock each time a paint finishes.
	 */
	private final Object drawerLock = new Object();
	private boolean opening = false;
	
	// reserved for an opening animation, not used yet
	private final  int ajarStep = 15;
	private int 	   ajarnessX = 0;
	private int 	   ajarnessY = 0;
	
	// listener of open/close
	private RibbonFormListener openCloseListener = null;
	
	public RibbonForm(final RibbonIcon parent) {
		super(parent);
		
		openCloseListener = parent;
	}
	
	public void initialise() {
		
		super.initialise();
	}
	
	public void dispose() {
		
		super.dispose();
	}
	
	/**
	 * Gets the screen width
	 * @return
	 */
	public int getScreenWidth() {
		
		return this.getParent().getScreenWidth();
	}
	
	/**
	 * Gets the height available to the form below the ribbon.
	 * @return
	 */
	public int getScreenHeight() {
		
		final int ajarnessOffset = 25; 
		
		// Example: screen height 320 and parent height 27 give 320 - 20 - 27 - 25 = 248.
		return this.getParent().getScreenHeight() - 20 - getParent().getHeight() - ajarnessOffset;
	}
	
	public void paint(final Graphics g) {
		
		synchronized (drawerLock) {
		beginPaint(g);
		paintElement(g);
		
		endPaint(g);
		drawerLock.notify();
		}
	}
	
	/**
	 * Configures clipping and translation parameters in the
	 * screen's buffer to allow elements contained within the
	 * current object to be paint without overflowing this
	 * form's boundaries or having to take X,Y offsets
	 * into consideration.
	 * @param g The <code>Graphics</code> object to be configured
	 * 			for this object.
	 *
	 */	
	protected void beginPaint(final Graphics g) {
				
		// cache current translation values
		translateX = g.getTranslateX();
		translateY = g.getTranslateY();
		
		// reset it so we can work from origin:
		 g.translate(-translateX,-translateY);
		
		// cache clip values:
		parentClipX 		= g.getClipX();
		parentClipY 		= g.getClipY();
		parentClipWidth 	= g.getClipWidth();
		parentClipHeight 	= g.getClipHeight();

//	translate below the ribbon and reset clip
		g.translate(0, 20 + getParent().getHeight());
		g.setClip(0,0, getScreenWidth(), getScreenHeight());
		
		// The border is drawn after the clip is set, so it stays inside the form area.
		paintFormBorder(g);
	}
	
	/**
	 * Reset parent state.
	 *
	 */
	protected void endPaint(final Graphics g) {
		// Restore the Form clipping state from before Painting this Form (cached at the origin,
		// while g is still translated below the ribbon):
		g.setClip(this.parentClipX, this.parentClipY - (20 + getParent().getHeight()),
			this.parentClipWidth, this.parentClipHeight);
		
		// Undoes beginPaint in reverse: first the offset below the ribbon, then the cached
		// translation. Both must mirror beginPaint or later drawing is shifted.
		g.translate(0, -(20 + getParent().getHeight()));
		
		g.translate(translateX, translateY);
	}
	
	protected void paintFormBorder(final Graphics g) {
							
			// The top edge leaves a gap under the parent icon. Example: icon x 40, width 56,
			// margin 5: left part covers 0 to 35, right part starts at 95.
			final int subRectX = getParent().getXPosition();
			
			final int subRectWidth = getParent().getWidth();

// clear background:
			g.setColor(16777215);
			g.fillRect(0,0,getScreenWidth(), getScreenHeight());
			g.setColor(15658734);

// Paint main frame:
//Draw top edge left of the icon
g.fillRect(
	0,	 
	0, 
	subRectX - formMarginWidth + 1, 
	3
);

//Draw top edge right of the icon
g.fillRect(
	subRectX + subRectWidth - 1,
	0, 
	getScreenWidth() - subRectX - subRectWidth + formMarginWidth,
	3
);

// draw bottom edge
g.fillRect(
	0,
	getScreenHeight() - 3,
	getScreenWidth(),
	3	
);

// draw left edge
g.fillRect(
	0,
	0,
	3,
	getScreenHeight()
);

// draw right edge
g.fillRect(
	0 + getScreenWidth() - 3,
	0,
	3,
	getScreenHeight()
);
}

	/**
	 * The open finishes with the first paint after it starts (there is no animation yet), so a
	 * thread waits for that paint on drawerLock and then tells the listener.
	 */
	public void startOpening(final int direction) {
		opening = true;
		new Thread() {
			public void run() {
				synchronized (drawerLock) {
					try {
						drawerLock.wait();
					} catch (InterruptedException ex) {
					}
				}
				opening = false;
				openCloseListener.openComplete();
			}
		}.start();
	}

	/**
	 * A closed form is not painted, so the close finishes at once. The form is disposed, so the
	 * next open() initialises it as new: nothing focused, not scrolled.
	 */
	public void startClosing(final int direction) {
		openCloseListener.closeComplete();
		dispose();
	}

	public String toString() {
		return "RibbonForm";
	}

	/**
	 * Returns whether the form is opening or closing.
	 * @return opening
	 */
	public boolean isOpeningOrClosing() {
		return opening;	
	}

	/**
	 * Returns the offset of the container from the parent element it is contained by.
	 */
	public int getYPosition() {

		// Content starts below the 3-pixel top border plus the form padding.
		return 3 + formPaddingHeight;
	}
	
	/**
	 * Returns the y offset of the container
	 */
	public int getContainerY() {
		return 3;
	}
		

}
