/*
 * Draws one conversation header as a 50-pixel list box row showing the sender name, creation time
 * and subject. When drawMode is 1 a highlight image is drawn; otherwise unread conversations get a
 * filled background. A border is drawn in both cases.
 */
package com.fentarel.ui.ribbon.notifications;

import SelmeVel.dto.ConversationHeader;
import SelmeVel.util.Utils;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackBoldFont;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomFont;
import com.fentarel.ui.fonts.CustomTinyFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import javax.microedition.lcdui.Graphics;

/**
 * The MessageListItem class represents each message in the messages form.
 */
public class MessageListItem implements ListBoxItem{

	private ConversationHeader conversation = null;
	private int drawMode = 0;
	private ListBox parent = null;
	private CustomVerticalFont font = null;
	private CustomVerticalFont boldFont = null;
	private CustomFont tinyFont = null;
	
	public void dispose() {}

	public int getHeight() {
		return 50;
	}

	public Object getItem() {
		return conversation;
	}

	public void paint(Graphics g, int x, int y, int width) {
		// Draw the outer selection box
		if (drawMode == 1) {
			g.drawImage(UIConstants.messagesActiveMenuItem, x + 2, y, 0);
		} else {
			if (!conversation.isRead){
				g.setColor(16762707);
				g.fillRect(x, y, width, getHeight());
			}
		}
		
		g.setColor(10526880);
		g.drawRect(x, y, width, getHeight());
		
		
		if (conversation != null){
			if (conversation.senderName != null){
				UIConstants.arialFont.drawString(g, conversation.senderName, x + 5, y + 5);
			}
			else{
				// Only the fallback text uses the bold font; real sender names use the shared
				// arial font from UIConstants.
				boldFont.drawString(g, "Unknown sender", x + 5, y + 5, 0);
			}
		
			// draw the message creation time
			if (conversation.creationTime != 0){
				tinyFont.drawString(g, 
						   Utils.convertDateToString(conversation.creationTime, 0),
						   x + 5, y + font.getHeight() + 10, 0);
			}
		}
		
		if (conversation.subject == null || conversation.subject.length() == 0){
			// The placeholder is written into the header object itself, so later paints, and any
			// code holding the object from getItem, see "No Subject".
			conversation.subject = "No Subject";
		}
		
		// draw the subject
		UIConstants.arialFont.drawString(g, "Subject: " + conversation.subject, x + 5, y + 32);
		
	}


	public void setDrawMode(int option) {
		drawMode = option;
	}

	public void setParent(ListBox parent) {
		this.parent = parent;
	}

	public MessageListItem(ConversationHeader convo){
		this.conversation = convo;
		// Fonts are fetched once per item; the regular font is used only for its height when
		// placing the time line.
		font = CustomBlackFont.getFont();
		boldFont = CustomBlackBoldFont.getFont();
		tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);
	}
	
	public void mark(boolean mark) { }	
	public boolean isMarked() {	return false; }
}
