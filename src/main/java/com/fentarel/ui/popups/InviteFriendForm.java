/*
 * Popup for the results of a friend search on the given string. initialise shows a "Searching for"
 * label, an empty list box and a Close button; setItems, called later with the results, appends
 * one FriendSearchItem per Friend, rewrites the label with the count and re-lays out the list and
 * the instruction label. The instruction label is only on the form when the last setItems call had
 * results.
 */
package com.fentarel.ui.popups;

import SelmeVel.dto.Friend;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.ribbon.friends.FriendSearchItem;

public class InviteFriendForm extends PopUpForm
{
	/**
	 * Created in initialise but added to the form only by setItems, and only when there are
	 * results.
	 */
	private Label insLabel;
	private Button closeButton;
	private ListBox listBox;
	private FentarelCanvas parent;
	private String searchString;
	private Label ssLabel;
	
	public InviteFriendForm (FentarelCanvas parent, String searchString) 
	{
		super(parent,"Invite Friends",Event.CANCEL_BUTTON);
		this.parent = parent;
		this.searchString = searchString;
	}
	
	public void initialise()
	{
		super.initialise();
		
		listBox = new ListBox(this,Event.FRIENDS_INVITE_LISTBOX);
		listBox.initialise();
		int yOffset = this.getPromptHeight()+10;
		
		String labelText = "Searching for \""+searchString+"\"";
		ssLabel = new Label(this,labelText);
		ssLabel.initialise();
		ssLabel.setWrap(true);
		// Wrapped to the form width minus 10, so a long search string makes the label taller and
		// pushes the list down.
		ssLabel.setSize(this.getWidth()-10, -1);
		ssLabel.setCenterHorizontally(true);
		ssLabel.setPosition(0,yOffset);
		addFormElement(ssLabel,false);
		yOffset += ssLabel.getHeight()+5;
		listBox.setPosition(5, yOffset);
		// The list shrinks as the label grows, keeping label plus list within 210 pixels, e.g. a
		// 30 pixel label leaves 180.
		listBox.setSize(-1, 210 - ssLabel.getHeight());
		listBox.setStretchHorizontally(true);
		listBox.setEmptyString("No results found");
		this.addFormElement(listBox, true);
		
		yOffset += listBox.getHeight()+2;
		
		insLabel = new Label(this,"(Click to invite user)");
		insLabel.initialise();
		insLabel.setPosition(0,yOffset);
		insLabel.setCenterHorizontally(true);
		
		closeButton = new Button (this,Event.CANCEL_BUTTON,
				"","Close");
		closeButton.initialise();
		closeButton.setPosition(closeButton.getWidth(),
				closeButton.getHeight());
		closeButton.setFromBottom(true);
		closeButton.setFromRight(true);
		closeButton.setType(2);
		this.addFormElement(closeButton, true);
		// Close gets focus because the list starts empty.
		this.setActiveItem(closeButton);
	}
	
	public void dispose()
	{
		super.dispose();
		closeButton = null;
		insLabel = null;
		ssLabel = null;
	}
	
	public int getScreenWidth()
	{
		return parent.getWidth();
	}
	
	public int getScreenHeight()
	{
		return parent.getHeight();
	}

	public void setItems(Friend[] friends) {
		// Removed first so the instruction label is present only when this call finds results.
		this.removeFormElement(insLabel);
		// friends must not be null; items are appended without clearing, so repeated calls add to
		// what is already listed.
		for (int i=0;i<friends.length;i++)
		{
			if (listBox != null)
			{
				listBox.addItem(new FriendSearchItem(friends[i]));
			}
		}
		// E.g. "bob" with three matches gives: Searching for "bob" returned 3 results.
		String labelText = "Searching for \""+searchString+"\" returned ";
		if (friends.length > 0)
		{
			this.addFormElement(insLabel,false);
			labelText += ""+friends.length+" results";
		}
		else
		{
			labelText += "no results";
		}
		ssLabel.setText(labelText);
		
		// Re-laid out because the rewritten label can wrap to a different height.
		listBox.setPosition(0, this.getPromptHeight()+ssLabel.getHeight()+10);
		listBox.setSize(-1, 210 - ssLabel.getHeight());
		
		// Puts the instruction label 2 pixels below the list.
		insLabel.setPosition(0, this.getPromptHeight()+ssLabel.getHeight()+listBox.getHeight()+12);
	}


}
