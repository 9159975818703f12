/*
 * Draws one friend as a fixed-height list box row, with the full name in a bold font and, when
 * present, the country string in a tiny font below it. The owning ListBox sets drawMode before
 * paint: mode 1 gives a filled background and any other value a plain outline. Marking is not
 * supported, so isMarked always returns false.
 */
package com.fentarel.ui.ribbon.friends;

import SelmeVel.dto.Friend;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackBoldFont;
import com.fentarel.ui.fonts.CustomFont;
import com.fentarel.ui.fonts.CustomTinyFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import javax.microedition.lcdui.Graphics;

public class FriendSearchItem implements ListBoxItem{
	private Friend friend = null;
	private int drawMode = 0;
	private ListBox parent = null;
	private CustomVerticalFont boldFont = null;
	private CustomFont tinyFont = null;
	
	public FriendSearchItem(Friend friend){
		this.friend = friend;
		boldFont = CustomBlackBoldFont.getFont();
		tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);
	}
	
	public void dispose() {
		
	}

	public int getHeight() {
		// Fixed at 33 pixels and not derived from the fonts; paint places the country line at the
		// bold font's height plus 8 below the row top.
		return 33;
	}

	public Object getItem() {
		return friend;
	}

	public void mark(boolean state) {
		
	}

	public void paint(Graphics g, int x, int y, int width) {
		
		if (drawMode == 1) {
			g.setColor(16741376);
			g.fillRect(x, y, width, getHeight());
			g.setColor(16777215);
		} else {
			g.setColor(10526880);
			g.drawRect(x, y, width, getHeight());
		}
		
		if (friend != null){
			// Draw the buddy's name
			if (friend.fullname != null){
				boldFont.drawString(g, friend.fullname, x + 5, y + 5, 0);
			}else{
				// Substitutes a placeholder so that a friend without a name still shows text in
				// the row.
				boldFont.drawString(g, "Null", x + 5, y + 5, 0);
			}
		
			// draw the buddy's country
			if (friend.countryString != null){
				tinyFont.drawString(g, friend.countryString, x + 5, y + boldFont.getHeight() + 8, 0);
			}
			
		}
	}

	public boolean isMarked() {
		return false;
	}

	public void setDrawMode(int option) {
		drawMode = option;
	}

	public void setParent(ListBox parent) {
		this.parent = parent;
	}

}
