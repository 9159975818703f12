package com.fentarel.ui.ribbon;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.ribbon.footprints.FootprintsIcon;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Row of RibbonIcons of which only the one at highlightedItem is highlighted and receives keys
 * first.
 */
public class Ribbon extends ScreenElement {

	private int 	   		   highlightedItem = 0; // points to index of currently highlighted icon
	private Vector 			   ribbonIcons = null;   // vector of RibbonIcons
	private TooltipListener    tooltipListener = null;
	private final int       	  borderWidth = 8;
	protected SoftkeyListener    softkeyListener = null;
	private		  long 				    lastKeyPressing = 0;
	FentarelCanvas parent;
	
	public Ribbon(final FentarelCanvas parent) {		
		super(parent);
		ribbonIcons = new Vector();
		this.parent = parent;
	}

	public void initialise() {
		this.setDrawMode(NORMAL);
		initialised = true;
		repaint();
	}

	public final RibbonIcon getCurrentIcon() {
		// Requires at least one icon, since elementAt throws on an empty Vector.
		return (RibbonIcon)ribbonIcons.elementAt(highlightedItem);
	}

	public void dispose() {
		// dispose of every icon before dropping the list
		initialised = false;
		// After this the icon list is null, so every other method that reads it throws.
		int s = ribbonIcons.size();
		for (int i = 0; i < s; i++) {
			RibbonIcon icon = (RibbonIcon)ribbonIcons.elementAt(i);
			icon.dispose();
		}

		ribbonIcons.removeAllElements();
		ribbonIcons = null;
	}

	public void setTooltipListener(final TooltipListener listener) {
		tooltipListener = listener;
	}

	protected void paintElement(final Graphics g) {

		paintBackground(g);

		paintIcons(g);
	}

	private void paintBackground(final Graphics g) {
	}

	private void paintIcons(final Graphics g) {
		
		final boolean isOnline = this.parent.getOnlineState();
		
		for (int i = 0; i < ribbonIcons.size(); i++) {
			final RibbonIcon ribbonIcon = (RibbonIcon)ribbonIcons.elementAt(i);
			ribbonIcon.setOnline(isOnline);
			ribbonIcon.setPosition(0, 0); // icons always drawn at 0,0
			ribbonIcon.paint(g);
			
		}
	}

	/**
	 * Adds an icon to the right of the most recently added icon.
	 * @param ribbonIcon
	 */
	public void addIcon(final RibbonIcon ribbonIcon) {

		// The first icon starts in draw mode 1, matching highlightedItem 0.
		if(ribbonIcons.size() == 0) {
			ribbonIcon.setDrawMode(HIGHLIGHTED);
		}

		this.ribbonIcons.addElement(ribbonIcon);

	}
	
	public void insertIcon(final RibbonIcon ribbonIcon, final int point) {
		
		this.ribbonIcons.insertElementAt(ribbonIcon, point);
		// keep the same icon highlighted when inserting before it (an empty ribbon had none)
		if (point <= this.highlightedItem && this.ribbonIcons.size() > 1) {
			this.highlightedItem++;
		}
	}
	
	public void removeIcon(final RibbonIcon ribbonIcon) {
		
		if (ribbonIcon != null) {
			
			final int indexOf = this.ribbonIcons.indexOf(ribbonIcon);
			
			if (indexOf == -1) {
				return;
			}
			
			// Removing an icon before the highlight shifts it back one place; removing the
			// highlighted icon itself leaves the index on the next icon, or on the new last icon
			// when it was the last.
			if (indexOf < this.highlightedItem
					|| (indexOf == this.highlightedItem && indexOf > 0 && indexOf == this.ribbonIcons.size() - 1)) {
				this.highlightedItem--;
			}
			
			this.ribbonIcons.removeElement(ribbonIcon);
		}
		
	}

	public int getHeight() {
		return 27;
	}

	public int getWidth() {
		return getScreenWidth();
	}

	public int getIconWidth() {
		// Throws ArithmeticException on an empty ribbon. Example: width 240 with 4 icons gives
		// (240 - 16) / 4 = 56; with 10 icons 22 is raised to 25.
		int iconWidth = (getWidth() - (borderWidth * 2)) / ribbonIcons.size();

		if(iconWidth < 26) {
			iconWidth = 25;
		}

		return iconWidth;
	}

	public boolean isOpen() {
		boolean result = false;
		
		// The range check makes an empty ribbon report closed instead of throwing.
		if (highlightedItem < ribbonIcons.size()) {
		final RibbonIcon highlightedIcon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);

		if (highlightedIcon != null) {
			result = highlightedIcon.getOpenState() != RibbonIcon.CLOSED;
		}	
		}
		return result;
	}

	/**
	 * Closes the form of the highlighted icon if it is open and moves the
	 * highlight back to the first icon.
	 */
	public void closeOpenedItem() {
		// Unlike isOpen, this does not range-check the highlight and needs at least one icon.
		final RibbonIcon highlightedIcon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);

		System.out.println("closeOpenedItem");
		if (highlightedIcon != null) {
			highlightedIcon.getForm().setActiveformElement(-1);

			if (highlightedIcon.getOpenState() == RibbonIcon.OPEN) {
				System.out.println("Ribbon: closing: " + highlightedIcon);
				highlightedIcon.close(RibbonForm.UP);
			}
		} 
		
		highlightedItem = 0;
	}
	
	public void close() {

		// Closes unconditionally.
		final RibbonIcon highlightedIcon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);

		highlightedIcon.close(RibbonForm.UP);
		highlightedIcon.getForm().setActiveformElement(-1);
		System.out.println("Ribbon UP");
		highlightedItem = 0;
	}

	/**
	 * The highlighted icon sees the key first; ribbon navigation runs only if the icon does not
	 * consume it. An empty ribbon handles no keys.
	 */
	public boolean keyPressed(final int keyCode) {
		if (ribbonIcons.size() > 0) {

			final RibbonIcon highlightedIcon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);
			if (highlightedIcon != null && highlightedIcon.keyPressed(keyCode)) {
				return true;
			}

			final boolean handled = processKeyPressed(keyCode);
			if (handled) {
				return true;
			}
		}

		return false;
	}
	
		public boolean keyReleased(final int keyCode) {
			
				// Requires at least one icon.
				final RibbonIcon highlightedIcon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);
				if (highlightedIcon != null && highlightedIcon.keyReleased(keyCode)) {
					return true;
				}
			return false;
			}
		

	/**
	 * LEFT and RIGHT are Canvas game actions, as FentarelCanvas translates them. Returning false
	 * at either end lets the caller handle the key.
	 */
	private boolean processKeyPressed(final int keyCode) {
		
		RibbonIcon highlightedIcon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);

		boolean atEnd = false;
		boolean wasOpen = false;

		// key presses closer than one second apart are ignored
		if(keyCode == Canvas.LEFT
				&& (System.currentTimeMillis()-this.lastKeyPressing) > 1000
		) {
			lastKeyPressing = System.currentTimeMillis();
			
			if (highlightedIcon != null) {
			highlightedIcon.setDrawMode(NORMAL);					
			
			// Checked before the highlight moves, so it reports the icon being left.
			if (isOpen()) {
				highlightedIcon.close(RibbonForm.LEFT);
				wasOpen = true;
			}
			}

			highlightedItem--;

			if (highlightedItem  < 0) { // stay on the first icon

				highlightedItem = 0;
				atEnd = true;
			}
			highlightedIcon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);

			if(highlightedIcon == null) {
				return false;
			}

			highlightedIcon.setDrawMode(HIGHLIGHTED);			

			// Moving left reopens only when a form was open, the highlight actually moved, and the
			// new icon is not a FootprintsIcon.
			if (wasOpen && !atEnd && !(highlightedIcon instanceof FootprintsIcon)) {
				highlightedIcon.open();
			} 
			
			tooltipListener.showTooltip(highlightedIcon, highlightedIcon.getTooltip());
			
			repaint();
			if(atEnd == true)
				return false;
			else
				return true;
		}
		
		else if(keyCode == Canvas.RIGHT && (System.currentTimeMillis()-this.lastKeyPressing) > 1000
		) {

			lastKeyPressing = System.currentTimeMillis();
			
			if (highlightedIcon != null) {
			highlightedIcon.setDrawMode(NORMAL);					
			
			if (isOpen()) {
				wasOpen = true;
				// At the last icon the highlight cannot move, so its form stays open.
				if (highlightedItem < ribbonIcons.size() - 1) {
					highlightedIcon.close(RibbonForm.RIGHT);
				}
			}
			}
			
			highlightedItem++;

			if (highlightedItem  > ribbonIcons.size() - 1) { // stay on the last icon

				highlightedItem = ribbonIcons.size() - 1;
				atEnd = true;
			}
			highlightedIcon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);

			if(highlightedIcon == null) {
				return false;
			}

			highlightedIcon.setDrawMode(HIGHLIGHTED);

			tooltipListener.showTooltip(highlightedIcon, highlightedIcon.getTooltip());
			
			repaint();
			if(atEnd == true) {
				return false;
			}
			// Moving right opens the new icon even if none was open before.
			highlightedIcon.open();
			return true;
		} else if (keyCode == Event.FIRE) {
			
				// Closing here also sends the highlight back to the first icon.
				if (isOpen()) {
					
					highlightedIcon.close(RibbonForm.UP);
					System.out.println("Ribbon UP");
					highlightedItem = 0;
					
				} else if(highlightedItem > 0) { // open() called if not at index 0
						
						highlightedIcon.open();
				}
				return true;
		}
		
		return false;
	}

	public void pointerPressed(final int x, final int y) {

		if (x <= this.getXPosition() ||
				x >= this.getXPosition() + this.getWidth() ||
				y <= this.getYPosition() ||
				y >= this.getYPosition() + this.getHeight()
		) {
			return;
		}

		// Integer division truncates toward zero, so taps inside the left border give index 0.
		// Example: x 120, icon width 56 gives (120 - 8) / 56 = 2.
		int idx = (x - borderWidth) / getIconWidth();

		RibbonIcon icon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);

		if (idx > ribbonIcons.size() - 1) {
			idx = ribbonIcons.size() - 1;
		}
		
		if (idx != highlightedItem) { 
			// One step right gives RIGHT, one step left LEFT, any jump DOWN.
			final int dif = highlightedItem - idx;
			
			int dir = RibbonForm.DOWN;
			
            icon.setDrawMode(NORMAL); // untag currently highlighted item
						
			// determine direction user traveled
            if (dif < 0) {
            	
            	if (dif == -1) {
            		dir = RibbonForm.RIGHT;
            	} else {
            		dir = RibbonForm.DOWN;
            	}
            	
            } else {
            	
            	if (dif == 1) {
            		dir =  RibbonForm.LEFT;
            	} else {
            		dir =  RibbonForm.DOWN;
            	}
            }
            
            // The old icon is closed only if open, but the new one is always opened.
            if (icon.getOpenState() != RibbonIcon.CLOSED) {
            	icon.close(dir); // close icon
            }
                                                            
            highlightedItem = idx;
            
            icon = (RibbonIcon)ribbonIcons.elementAt(highlightedItem);
			icon.setDrawMode(HIGHLIGHTED);
			icon.open(); // open new icon
			
		} else { // clicked on currently highlighted icon - toggle open/close
			
			if (isOpen()) {
				icon.close(RibbonForm.UP);
			} else {
				icon.open();
			}
		} 
		
		tooltipListener.showTooltip(icon, icon.getTooltip());
	}

/**
	 * Sets the draw mode of the ribbon and of its currently highlighted ribbonIcon
	 * @param mode
	 */
	public void setDrawMode(final int mode) {
		// initialise calls this before setting initialised, so that first call leaves the icons
		// untouched.
		if (this.initialised) {

			if (mode == NORMAL) {
				final RibbonIcon highlightedIcon = (RibbonIcon)this.ribbonIcons.elementAt(this.highlightedItem);
				
				if (highlightedIcon != null) {
					highlightedIcon.setDrawMode(NORMAL);
				}
			} else if (mode == HIGHLIGHTED) {
					final RibbonIcon highlightedIcon = (RibbonIcon)this.ribbonIcons.elementAt(this.highlightedItem);
					
					if (highlightedIcon != null) {
						highlightedIcon.setDrawMode(HIGHLIGHTED);
					}
			}
		}
		
		super.setDrawMode(mode);
	}

	public String toString() {

		return "Ribbon";
	}
	
	/**
	 * Highlights and opens the given icon unless another icon is already open.
	 */
	public void open(final RibbonIcon icon) {

		if (icon == null) {
			return;
		}

		if (isOpen()) {
			return;
		}
		final int idx = ribbonIcons.indexOf(icon);
		if (idx == -1) {
			return;
		}
		
		highlightedItem = idx;
		
		icon.open();
	}
}
