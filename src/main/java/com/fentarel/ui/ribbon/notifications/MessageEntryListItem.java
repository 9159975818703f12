/*
 * Renders one message of a conversation as a list box row: the sender's thumbnail and name, the
 * creation time, the message text and a spacer image along the bottom. The constructor finds the
 * sending member and loads the spacer images. setParent then measures the text against the
 * container width and wraps it if needed. getHeight and paint both read those wrapped lines, so
 * setParent must run before wrapped text is measured or drawn.
 */
package com.fentarel.ui.ribbon.notifications;

import SelmeVel.dto.Conversation;
import SelmeVel.dto.MessageEntry;
import SelmeVel.util.Utils;

import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomFont;
import com.fentarel.ui.fonts.CustomTinyGreyFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MessageEntryListItem class represents each message entry in a conversation.
 */
public class MessageEntryListItem implements ListBoxItem{

	private Conversation conversation;
	private MessageEntry item;
	private int drawMode = 0;
	private ListBox parent;
	private CustomVerticalFont blackFont = null;
	private CustomFont tinyGreyFont = null;
	private Image spacer = null;
	private Image selectedSpacer = null;
	private Vector statusLines = null;
	/**
	 * Index of the sender in conversation.members; it stays 0 when no member's userid matches
	 * senderId.
	 */
	private int memberIdx;
	
	public void dispose() {

	}

	public int getHeight() {
		if (statusLines == null){
			// Single line: a 26-pixel header band, one text line and 10 more pixels, so a 12-pixel
			// font gives 48.
			return 26 + blackFont.getHeight() + 10;
		}else{
			// Wrapped: 36 pixels of band, gap and margin, plus font height plus 2 for each line;
			// three lines of a 12-pixel font give 36 + 14 × 3 = 78.
			return 36 + (blackFont.getHeight() + 2) * statusLines.size();
		}
	}

	public Object getItem() {		
		return item;
	}

	public void paint(Graphics g, int x, int y, int width) {
		// Draw the sender's thumbnail
		
		if (conversation.members[memberIdx].miniThumbnail != null){
			g.drawImage(conversation.members[memberIdx].miniThumbnail, x, y, 0);
		}
		
		// Draw the sender's name
		tinyGreyFont.drawString(g, conversation.members[memberIdx].fullname, x + 26 + 4, y + 4, 0);
		
		String creationTimeString = Utils.convertDateToString(item.creationTime, 1);
		
		// draw the creation time
		tinyGreyFont.drawString(g, creationTimeString, x + 26 + 6, y + 4 + blackFont.getHeight(), 0); 
		
		if (item.content != null){
			if (statusLines == null){
				blackFont.drawString(g, item.content, x + 4, y + 26 + 2, 0);
			}else{
				// We have multiple lines, so iterate through the lines and draw them
				int yOffset = y + 26 + 2;
				
				for (int i = 0; i < statusLines.size(); i++ ){
					String line = (String)statusLines.elementAt(i);
					
					blackFont.drawString(g, line, x + 4, yOffset, 0);
					// Uses the same per-line step as getHeight, so the lines fill exactly the
					// height it reports.
					yOffset += blackFont.getHeight() + 2;
				}
			}
			
		}

		
		if (drawMode == 1) {
			if (selectedSpacer != null){
				g.drawImage(selectedSpacer, x + (width - spacer.getWidth()) / 2, y + getHeight() - 5, 0);
			}
			
		} else {
			if (spacer != null){
				g.drawImage(spacer, x + (width - spacer.getWidth()) / 2, y + getHeight() - 5, 0);
			}
		}
	}


	public void setDrawMode(int option) {
		drawMode = option;
	}

	public void setParent(ListBox parent) {
		this.parent = parent;
		
		int w = blackFont.stringWidth(item.content);
		// Text that fits the container stays on one line; otherwise it is split 17 pixels narrower
		// than the container.
		if (w > (parent.getContainerWidth())){
			// We have to wrap it across lines
			statusLines = Utils.splitIntoLines(item.content, blackFont, parent.getContainerWidth() - 17);
		} else {
			statusLines = null;
		}

	}

	public MessageEntryListItem(Conversation conversation, MessageEntry item){
		this.conversation = conversation;
		this.item = item;
		blackFont = CustomBlackFont.getFont();
		tinyGreyFont = CustomTinyGreyFont.getFont();
		
		try{
			spacer = Image.createImage("/res/listboxspacer.png");
			selectedSpacer = Image.createImage("/res/listboxspacerorange.png");
		}catch(IOException io){ io.printStackTrace();}
		
		for (int i = 0; i < conversation.members.length; i++){
			if (conversation.members[i].userid == item.senderId){
				memberIdx = i;
				break;
			}
		}
		
	}
	
	public void mark(boolean mark) { }
	public boolean isMarked() {	return false; }

}
