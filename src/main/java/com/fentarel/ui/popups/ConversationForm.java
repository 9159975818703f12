/*
 * Shows one conversation: its subject as the prompt, a line of member names and a list of its
 * messages, placed 50 pixels from the top and ending 27 pixels above the canvas bottom. initialise
 * lays out empty widgets from the header. setConversation then fills the member line and message
 * list, recomputes the list height and starts a background thread that loads missing member
 * thumbnails. setConversation fills only widgets that already exist, so it should follow
 * initialise.
 */
package com.fentarel.ui.popups;

import SelmeVel.dto.Conversation;
import SelmeVel.dto.ConversationHeader;
import SelmeVel.dto.MessageEntry;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.ribbon.notifications.MessageEntryListItem;

public class ConversationForm extends PopUpForm {

	private Label membersLabel = null;
	private Button closeButton = null;
	private Button sendButton = null;
	private final ConversationHeader conversationHeader;
	private Conversation conversation = null;
	private FentarelCanvas canvas;
	private ListBox messageListBox = null;
	
	public ConversationForm(FentarelCanvas parent, ConversationHeader conversation) {
		super(parent,conversation.subject, Event.CANCEL_BUTTON);
		super.removeOverlay();
		conversationHeader = conversation;
		canvas = parent;
	}

	public void initialise() 
	{
		super.initialise();
		
		Label b = new Label(this, "Between: ");
		b.initialise();
		b.setPosition(0,getPromptHeight() + 10);
		addFormElement(b, false);
		
		membersLabel = new Label(this, "");
		membersLabel.initialise();
		membersLabel.setPosition(b.getWidth(),getPromptHeight() + 10);
		membersLabel.setWrap(true);
		// The member label wraps within the width left after the "Between: " label and a 10-pixel
		// margin.
		membersLabel.setSize(getWidth()-10-b.getWidth(), -1);		
		addFormElement(membersLabel, false);
				
		messageListBox = new ListBox(this, 0);
		messageListBox.initialise();
		// The list starts 13 pixels below the prompt plus the member label, which itself sits 10
		// below the prompt, leaving a 3-pixel gap.
		messageListBox.setPosition(0,getPromptHeight() + membersLabel.getHeight() + 13);
		messageListBox.setStretchVertically(true);
		addFormElement(messageListBox, true);
		
		sendButton = new Button(this, Event.CONVERSATION_MENU,"", "Menu");
		sendButton.initialise();
		sendButton.setType(1);
		// The Menu and Close buttons are added invisible, with types 1 and 2 telling them apart.
		sendButton.setVisibility(false);
		addFormElement(sendButton, true);
		
		closeButton = new Button(this, Event.CANCEL_BUTTON,"", "Close");
		closeButton.initialise();
		closeButton.setVisibility(false);
		closeButton.setType(2);
		addFormElement(closeButton, true);

		// The list height is what remains after the prompt, the close button, the member label and
		// fixed gaps of 10, 3 and 6 pixels, e.g. a 200-pixel form with a 20 prompt, 20 button and
		// 15 label leaves 200-20-20-15-19 = 126.
		int messageBoxSize = getHeight();
		messageBoxSize -= getPromptHeight();
		messageBoxSize -= closeButton.getHeight();
		messageBoxSize -= membersLabel.getHeight();
		messageBoxSize -= 10;
		messageBoxSize -= 3;
		messageBoxSize -= 6;
		
		messageListBox.setSize(getWidth(), messageBoxSize);
	}

	public void dispose() {
		super.dispose();

	}

	/**
	 * The full canvas width, and a height that leaves 50 pixels above (matching getYPosition) and
	 * 27 below.
	 */
	public int getScreenWidth()
	{
		return canvas.getWidth();
	}

	
	public int getYPosition()
	{
		return 50;
	}

	
	public int getScreenHeight()
	{
		return canvas.getHeight()-50-27;
	}
	
	
	/**
	 * Stores the conversation, and updates the member label and list only if initialise has
	 * already created them.
	 */
	public void setConversation(final Conversation conversation)
	{
		System.out.println("ConversationForm: setting conversation");
		this.conversation = conversation;
		if (membersLabel != null)
		{
			StringBuffer buf = new StringBuffer("");
			// With more than three members the line starts with "..., " and names only the last
			// three, e.g. members A to E give "..., C, D, E".
			if (conversation.members.length > 3)
			{
				buf = buf.append("..., ");
				for (int i=conversation.members.length-3; i < conversation.members.length-1; i++)
				{
					buf = buf.append(conversation.members[i].fullname);
					buf = buf.append(", ");
				}
				buf = buf.append(conversation.members[conversation.members.length-1].fullname);
				membersLabel.setText(buf.toString());
			}
			else // three or fewer people here, so print them all
			{
				for (int i=0; i < conversation.members.length; i++)
				{
					buf = buf.append(conversation.members[i].fullname);
					buf = buf.append(", ");
				}
				// Drops the trailing separator after the last name, e.g. "A, B, " becomes "A, B".
				buf = buf.delete(buf.length()-2, buf.length());
			}
			membersLabel.setText(buf.toString());
		}
		
		if (messageListBox != null)
		{
			System.out.println("ConversationForm: message list box not null");
			// The list is moved and resized again because the new member text may wrap to a
			// different height.
			messageListBox.setPosition(0,getPromptHeight() + membersLabel.getHeight() + 13);
			int messageBoxSize = getHeight();
			messageBoxSize -= getPromptHeight();
			messageBoxSize -= closeButton.getHeight();
			messageBoxSize -= membersLabel.getHeight();
			messageBoxSize -= 10;
			messageBoxSize -= 3;
			messageBoxSize -= 6;
			
			messageListBox.setSize(getWidth(), messageBoxSize);
			// Items are appended to whatever the list already holds, in the order of
			// conversation.messages.
			for (int i=0; i < conversation.messages.size(); i++)
			{
				System.out.println("ConversationForm: adding message " + i);
				MessageEntry me = (MessageEntry) conversation.messages.elementAt(i);
				MessageEntryListItem meli = new MessageEntryListItem(conversation, me);
				messageListBox.addItem(meli);
			}
			
			// Thumbnail refreshes run on their own thread so the caller is not held up, and only
			// members without a mini thumbnail are refreshed.
			Thread t = new Thread(new Runnable() { public void run() {
				for (int i = 0; i < conversation.members.length; i++)
				{
					if (conversation.members[i].miniThumbnail == null)
						conversation.members[i].refreshThumbnail(false);
				}
			}});
			t.start();
		}
		
	}


	/**
	 * Returns null until setConversation has been called.
	 */
	public Conversation getConversation() {
		return conversation;
	}
}
