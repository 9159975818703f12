/*
 * Popup offering to download a newer application version. Two wrapped, centred labels explain the
 * offer; the second names the update's version and the current version from Settings. Yes raises
 * SETTINGS_DOWNLOADUPDATE_BUTTON and No raises CANCEL_BUTTON. The ApplicationUpdate is held so the
 * handler can fetch it through getApplicationUpdate. Size is fixed at 200 by 180.
 */
package com.fentarel.ui.popups;

import SelmeVel.Settings;
import SelmeVel.net.ApplicationUpdate;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.Label;

public class NewVersionAvailablePopup extends PopUpForm
{
	private final ApplicationUpdate appUpdate;
	public NewVersionAvailablePopup (FentarelCanvas parent, ApplicationUpdate appUpdate)
	{
		super(parent, "New Version Available", 0);
		this.appUpdate = appUpdate;
	}
	
	public void initialise()
	{
		super.initialise();
		Label label = new Label(this, "There is a newer version of the Sampleapp Mobile App available!");
		label.initialise();
		label.setCenterHorizontally(true);
		label.setWrap(true);
		label.setSize(getWidth()-5, -1);
		label.setPosition(0,this.getPromptHeight()+5);
		addFormElement(label,false);
		// appUpdate must not be null here; its version field is read directly.
		Label label2 = new Label(this, "Do you wish to download version "+this.appUpdate.version+" now? (Your current version is: "+Settings.getApplicationVersion()+")");
		label2.initialise();
		label2.setCenterHorizontally(true);
		label2.setWrap(true);
		label2.setSize(getWidth()-5, -1);
		// Placed 5 pixels below the first label, whose height depends on how its text wraps at the
		// form width minus 5.
		label2.setPosition(0,this.getPromptHeight()+5+label.getHeight()+5);
		this.addFormElement(label2, false);
		
		
		Button yesButton = new Button(this,Event.SETTINGS_DOWNLOADUPDATE_BUTTON,"","Yes");
		yesButton.initialise();
		yesButton.setPosition(10,yesButton.getHeight());
		yesButton.setFromBottom(true);
		yesButton.setType(1);
		Button noButton = new Button(this,Event.CANCEL_BUTTON,"","No");
		noButton.initialise();
		noButton.setPosition(10+noButton.getWidth(),noButton.getHeight());
		noButton.setFromBottom(true);
		noButton.setFromRight(true);
		noButton.setType(2);

		
		this.addFormElement(yesButton, true);
		this.addFormElement(noButton, true);
		// Yes has focus by default, so confirming starts the download action.
		this.setActiveItem(yesButton);
	}
	public void dispose()
	{
		super.dispose();
	}
	
	public int getScreenHeight()
	{
		// Fixed height and width regardless of how far the labels wrap.
		return 180;
	}
	
	public int getScreenWidth()
	{
		return 200;
	}
	
	public ApplicationUpdate getApplicationUpdate()
	{
		return this.appUpdate;
	}

}
