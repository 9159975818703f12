/*
 * Form for saving the current footprint. It collects a name (defaulting to "footprint"), a
 * description, tags and a privacy choice of Private, Friends Only or Public (Private preselected).
 * A publish-to-facebook checkbox is added only when the type is LIVE, then Save and Cancel. Size
 * is fixed at 220 by 300. initialise catches and prints any failure, so the text getters return an
 * empty string for any box that was not created.
 */
package com.fentarel.ui.popups;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.CheckBox;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.RadioGroup;
import com.fentarel.ui.formelements.TextBox;

public class NewFootprintPopup extends PopUpForm
{
	private Label footprintNameLabel = null;
	private TextBox footprintNameTextBox = null;
	/**
	 * Compared against LIVE only; LOCAL or any other value omits the facebook checkbox.
	 */
	int footprintType;
	CheckBox publishToFacebookCheckBox =null;
	/**
	 * Values callers pass as the constructor's footprintType.
	 */
	public static int LOCAL = 1;
	public static int LIVE = 2;
	Button saveFootprintButton = null;
	Button cancelButton = null;
	RadioGroup footprintPrivacyGroup = null;
	private Label descriptionLabel = null;
	private TextBox descriptionTextBox = null;
	private Label tagsLabel = null;
	private TextBox tagsTextBox = null;
	private Label footprintPrivacyLabel;
	
	public NewFootprintPopup(FentarelCanvas parent, int footprintType)
	{
		super(parent, "Current Footprint",0);
		this.footprintType = footprintType;
		
	}
	
	public void initialise()
	{
		try
		{
		super.initialise();
		// Layout starts at a fixed 30 rather than the prompt height; each label adds its height
		// plus 1 and each input its height plus 5.
		int yOffset = 30;
		footprintNameLabel = new Label(this,"Footprint Name:");
		footprintNameLabel.initialise();
		footprintNameLabel.setPosition(0, yOffset);
		this.addFormElement(footprintNameLabel, false);
		yOffset += footprintNameLabel.getHeight()+1;
		
		footprintNameTextBox = new TextBox(this, 0);
		footprintNameTextBox.initialise();
		// Set to 180 wide, then stretched horizontally and indented 15 pixels.
		footprintNameTextBox.setSize(180, -1);
		footprintNameTextBox.setText("footprint");
		footprintNameTextBox.setStretchHorizontally(true);
		footprintNameTextBox.setPosition(15, yOffset);
		addFormElement(footprintNameTextBox, true);
		yOffset += footprintNameTextBox.getHeight()+5;
		
		// Focus goes to the name box before the rest of the form is built.
		this.setActiveItem(footprintNameTextBox);
		
		descriptionLabel = new Label(this,"Footprint Description:");
		descriptionLabel.initialise();
		descriptionLabel.setPosition(0, yOffset);
		this.addFormElement(descriptionLabel, false);
		yOffset += descriptionLabel.getHeight()+1;
		
		descriptionTextBox = new TextBox(this, 0);
		descriptionTextBox.initialise();
		descriptionTextBox.setSize(180, -1);
		descriptionTextBox.setStretchHorizontally(true);
		descriptionTextBox.setPosition(15, yOffset);
		addFormElement(descriptionTextBox, true);
		yOffset += descriptionTextBox.getHeight()+5;
	
		tagsLabel = new Label(this,"Footprint Tags:");
		tagsLabel.initialise();
		tagsLabel.setPosition(0, yOffset);
		this.addFormElement(tagsLabel, false);
		yOffset += tagsLabel.getHeight()+1;
		
		tagsTextBox = new TextBox(this, 0);
		tagsTextBox.initialise();
		tagsTextBox.setSize(180, -1);
		tagsTextBox.setStretchHorizontally(true);
		tagsTextBox.setPosition(15, yOffset);
		tagsTextBox.setStretchHorizontally(true);
		addFormElement(tagsTextBox, true);
		yOffset += tagsTextBox.getHeight()+5;
		
		footprintPrivacyLabel = new Label(this,"Footprint Privacy:");
		footprintPrivacyLabel.initialise();
		footprintPrivacyLabel.setPosition(0, yOffset);
		addFormElement(footprintPrivacyLabel, false);
		yOffset += footprintPrivacyLabel.getHeight()+1;
		
		
		footprintPrivacyGroup = new RadioGroup(this, Event.FOOTPRINTS_FOOTPRINTPUBLICITY_RADIOGROUP);
		footprintPrivacyGroup.initialise();
		footprintPrivacyGroup.addItem("Private");
		footprintPrivacyGroup.addItem("Friends Only");
		footprintPrivacyGroup.addItem("Public");
		// Index 0 makes Private the default.
		footprintPrivacyGroup.setSelectedIndex(0);
		footprintPrivacyGroup.setStretchHorizontally(true);
		footprintPrivacyGroup.setPosition(15, yOffset);
		addFormElement(footprintPrivacyGroup, true);
		yOffset += footprintPrivacyGroup.getHeight()+5;
		
		if (footprintType == LIVE)
		{
			publishToFacebookCheckBox = new CheckBox(this, 
					Event.FOOTPRINTS_PUBFOOT2FB_CHECKBOX,"Publish this footprint to facebook", true);
			publishToFacebookCheckBox.initialise();
			publishToFacebookCheckBox.setWrap(true);
			publishToFacebookCheckBox.setPosition(5, yOffset);
			yOffset += publishToFacebookCheckBox.getHeight()+5;
			addFormElement(publishToFacebookCheckBox, true);
			
		}
		
		saveFootprintButton = new Button(this,Event.FOOTPRINTS_SAVE_BUTTON,"","Save");
		saveFootprintButton.initialise();
		// Buttons are placed from the form height rather than yOffset: y = height - 5 - button
		// height, e.g. 300 - 5 - 25 = 270.
		saveFootprintButton.setPosition(10,getHeight()-5-saveFootprintButton.getHeight());
		saveFootprintButton.setType(1);
		addFormElement(saveFootprintButton,true);
		
		cancelButton = new Button(this,Event.FOOTPRINTS_CANCEL_BUTTON,"","Cancel");
		cancelButton.initialise();
		// Offset by its own width plus 10 from the right edge, opposite Save's 10 pixel left
		// inset.
		cancelButton.setPosition(cancelButton.getWidth()+10,getHeight()-5-cancelButton.getHeight());
		cancelButton.setFromRight(true);
		cancelButton.setCenterHorizontally(false);
		cancelButton.setType(2);
		this.addFormElement(cancelButton,true);
		}
		catch (Exception e)
		{
			// Any Exception or other Throwable is printed and swallowed, leaving the form partly
			// built with later controls null.
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("Exception: "+e.toString());
		}
		catch (Throwable t)
		{
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("Exception: "+t.toString());
		}
	}
	
	public void dispose()
	{
		super.dispose();
	}
	
	/**
	 * Returns an empty string when the box was never created, e.g. before initialise or after a
	 * failed one; the description and tags getters do the same.
	 */
	public String getFootprintName()
	{
		if (footprintNameTextBox != null)
			return footprintNameTextBox.getText();
		else return "";
	}

	public String getFootprintDescription() 
	{
		if (descriptionTextBox != null)
			return descriptionTextBox.getText();
		else return "";
	}
	
	public String getFootprintTags()
	{
		if (tagsTextBox != null)
			return tagsTextBox.getText();
		else return "";
	}
	
	public int getScreenHeight()
	{
		// Fixed size, independent of the prompt and of whether the checkbox is shown.
		return 300;
	}
	
	public int getScreenWidth()
	{
		return 220;		
	}
}
