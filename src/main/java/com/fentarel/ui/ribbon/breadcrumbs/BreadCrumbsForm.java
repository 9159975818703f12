/*
 * A ribbon form that, on initialise, builds a title label, a three-option privacy radio group, a
 * list box with the same three options, a help form as tall as the form, and hidden Menu and Close
 * buttons. A running y offset places the early elements top-down, but the list box takes a fixed
 * position. The form is drawn 8 pixels above where the base class would place it.
 */
package com.fentarel.ui.ribbon.breadcrumbs;

import com.fentarel.ui.Event;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.RadioGroup;
import com.fentarel.ui.ribbon.RibbonForm;
import com.fentarel.ui.ribbon.RibbonHelpForm;

public class BreadCrumbsForm extends RibbonForm {

	private RadioGroup publicityRadioGroup = null;
    
    private ListBox listbox;
    

    Button closeButton = null;
    Button helpButton = null;

	public BreadCrumbsForm(BreadCrumbsIcon parent){
		super(parent);
		formPaddingWidth = 0;
	}

	public void initialise(){
		super.initialise();
		int yOffset = 0;

		Label titleLabel = new Label(this,"   Create Breadcrumb",0x00DDDDDD);
		titleLabel.setStretchHorizontally(true);
		titleLabel.setSize(-1,20);
		titleLabel.initialise();
		titleLabel.setPosition(0,yOffset);
		addFormElement(titleLabel,false);
		
		// If the title height is the 20 set above, the radio group starts at y 25.
		yOffset += titleLabel.getHeight() + 5;

		// Privacy
		publicityRadioGroup = new RadioGroup(this,Event.BREADCRUMBS_PUBLICITY_BUTTON);
		publicityRadioGroup.initialise();
		publicityRadioGroup.setPosition(0, yOffset);
		publicityRadioGroup.setStretchHorizontally(true);
		publicityRadioGroup.addItem("Private");
		publicityRadioGroup.addItem("Friends Only");
		publicityRadioGroup.addItem("Public");
		
		listbox = new ListBox(this,Event.BREADCRUMBS_PUBLICITY_BUTTON);
		// The list box is fixed at y 40 instead of following yOffset, and it reuses the publicity
		// event id.
		listbox.setPosition(0, 40);
		listbox.initialise();
		listbox.setStretchHorizontally(true);
		listbox.setStretchVertically(true);
		listbox.setSize(-1,220);
		
		listbox.addItem(new BreadCrumbListItem("Private"));
		listbox.addItem(new BreadCrumbListItem("Friends Only"));
		listbox.addItem(new BreadCrumbListItem("Public"));
		this.addFormElement(listbox,true);

		helpButton = new Button(this,Event.BREADCRUMB_MENU_BUTTON,"","Menu");
		// The help form starts at the form's origin and takes the form height as read while
		// initialise runs.
		helpForm = new RibbonHelpForm(this,"BREADCRUMBS",false);
		helpForm.initialise();
		helpForm.setPosition(0,0);
		helpForm.setStretchHorizontally(true);
		helpForm.setSize(-1,getHeight());

		helpButton.initialise();

		closeButton = new Button(this,Event.FORM_CLOSE_BUTTON,"","Close");
		closeButton.initialise();

		helpButton.setType(1);
		helpButton.setVisibility(false);
		closeButton.setType(2);
		closeButton.setVisibility(false);
		
		
		yOffset += helpButton.getHeight() + 2;
		
		addFormElement(helpButton,true);
		addFormElement(closeButton,true);

	}
	
	public void dispose(){
		super.dispose();
	}
	
	/**
	 * Shifts the form up 8 pixels from the base position; a base of 30 gives 22.
	 */
	public int getYPosition(){
		return super.getYPosition() - 8;
	}
}
