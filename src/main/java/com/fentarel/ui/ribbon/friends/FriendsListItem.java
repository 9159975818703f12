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

/**
 *  The FriendsListItem displays the friend's name and the status of the friend
 **/
public class FriendsListItem implements ListBoxItem{

	private Friend friend = null;
	private int drawMode = 0;
	private ListBox parent = null;
	private CustomVerticalFont boldFont = null;
	private CustomFont tinyFont = null;
	
	public FriendsListItem(Friend friend){
		this.friend = friend;
		boldFont = CustomBlackBoldFont.getFont();
		tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);
	}
	
	public void dispose() {
		
	}

	/**
	 * Fixed at 40 pixels per row, whatever the text length.
	 */
	public int getHeight() {
		
		return 40;
	}

	public Object getItem() {
		return friend;
	}

	public void mark(boolean state) {

	}
	
	/** Paint the friend item */
	public void paint(Graphics g, int x, int y, int width){
		
		// Draw the outer selection box
		if (drawMode == 1) {
			
			// A selected row draws the highlight image 2 pixels in from the left instead of the
			// outline.
			g.drawImage(UIConstants.friendsActiveMenuItem, x + 2, y, 0);
		} else {
			g.setColor(10526880);
			g.drawRect(x, y, width, getHeight());
		}

		if (friend != null){
			// Draw the buddy's name
			if (friend.fullname != null){
				UIConstants.arialFont.drawString(g, friend.fullname, x + 5, y + 5);
			}else{
				UIConstants.arialFont.drawString(g, "null", x + 5, y + 5);
			}
		
			// draw the buddy's status
			if (friend.status != null){
				// The status sits at the bold font's height plus 10 pixels below the row top, even
				// though the name is drawn in the Arial font.
				tinyFont.drawString(g, friend.status, x + 5, y + boldFont.getHeight() + 10, 0);
			}
			
		}
	}

	/** Return whether the item is marked or not */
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
