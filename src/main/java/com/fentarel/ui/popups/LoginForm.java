/*
 * Login popup with username and password boxes, a remember-password checkbox, a link to a facebook
 * upgrade page on the server, and Login and Go Offline buttons raising LOGIN_YES_BUTTON and
 * LOGIN_OFFLINE_BUTTON. Callers prefill and read the fields through the getters and setters, which
 * work only between initialise, where the controls are created, and dispose, where they are
 * nulled.
 */
package com.fentarel.ui.popups;

import SelmeVel.Settings;

import com.fentarel.ui.Event;
import com.fentarel.ui.FentarelCanvas;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.CheckBox;
import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.TextBox;
import com.fentarel.ui.formelements.URLLinkLabel;

public class LoginForm extends PopUpForm
{
	CheckBox saveUsernamePassword = null;
	TextBox usernameTextBox = null;
	TextBox passwordTextBox = null;
	private Button okButton = null;
	private Button cancelButton = null;
	private URLLinkLabel facebooklink = null;
	
	public LoginForm(FentarelCanvas parent,
			String prompt)
	{
		super(parent, prompt, 
				Event.CANCEL_BUTTON);
	}
	
	
	public void initialise() 
	{
		super.initialise();
		
		// Each y is recomputed from label and box heights instead of a running offset; e.g. prompt
		// 20, label 15, box 20 gives username label 25, box 40, password label 67, password box
		// 82, checkbox 107.
		int starty = this.getPromptHeight()+5;
		Label usernameLabel = new Label(this,"Username:");
		usernameLabel.initialise();
		usernameLabel.setPosition(0, starty);
		addFormElement(usernameLabel,false);
		
		
		usernameTextBox = new TextBox(this,0);
		usernameTextBox.initialise();
		usernameTextBox.setPosition(0, starty+usernameLabel.getHeight());
		usernameTextBox.setSize(getWidth(), -1);
		addFormElement(usernameTextBox,true);
		
		Label passwordLabel = new Label(this,
				"Password:");
		passwordLabel.initialise();
		passwordLabel.setPosition(0, (starty+usernameLabel.getHeight())+
				usernameTextBox.getHeight()+7);
		this.addFormElement(passwordLabel, false);
		passwordTextBox = new TextBox(this,0);
		passwordTextBox.initialise();
		passwordTextBox.setPosition(0, 
				(starty+usernameLabel.getHeight()+usernameTextBox.getHeight())+
				passwordLabel.getHeight()+7);
		passwordTextBox.setSize(getWidth(), -1);
		passwordTextBox.setPasswordMode(true);
		addFormElement(passwordTextBox,true);
		
		saveUsernamePassword = new CheckBox(this,15,
				"Remember password?",true);
		saveUsernamePassword.initialise();
		// The 2* terms assume the password label and box are as tall as the username ones.
		saveUsernamePassword.setPosition(0, 
				(starty+2*usernameLabel.getHeight()+
				2*usernameTextBox.getHeight())+12);
		addFormElement(saveUsernamePassword,true);
		// Moves starty to the checkbox's y, then past the checkbox plus 5, where the link goes;
		// with the numbers above and a 15 pixel checkbox, 127.
		starty += (2*usernameLabel.getHeight()+
				2*usernameTextBox.getHeight())+12;
		starty += (saveUsernamePassword.getHeight()+5);
		
		facebooklink = new URLLinkLabel(this, Event.LOGIN_FACEBOOK_URLLINK,
				"I use facebook to login to sampleapp.example", 
				Settings.getFentarelServerURL()+"/handset/UpgradeFacebookUser.aspx");
		facebooklink.initialise();
		facebooklink.setSize(getWidth()-4, -1);
		facebooklink.setPosition(2,starty);
		facebooklink.setWrap(true);
		facebooklink.setCenterHorizontally(true);
		
		this.addFormElement(facebooklink, true);
		
		okButton = new Button(this,Event.LOGIN_YES_BUTTON,"","Login");
		okButton.initialise();
		okButton.setPosition(10,okButton.getHeight());
		okButton.setFromBottom(true);
		okButton.setType(1);
		addFormElement(okButton,true);
		
		cancelButton= new Button(this,Event.LOGIN_OFFLINE_BUTTON,"",
			"Go Offline");
		cancelButton.initialise();
		cancelButton.setFromBottom(true);
		cancelButton.setFromRight(true);
		// Go Offline is offset by its own width plus 10 and flagged from-right, mirroring Login's
		// 10 pixel inset.
		cancelButton.setPosition(cancelButton.getWidth()+
				10,cancelButton.getHeight());
		cancelButton.setType(2);
		this.addFormElement(cancelButton,true);

		// Focus starts on the username box.
		this.setActiveItem(usernameTextBox);
	}

	public void dispose()
	{
		super.dispose();
		usernameTextBox = null;
		passwordTextBox = null;
		okButton = null;
		cancelButton = null;
		saveUsernamePassword = null;
	}
	
	public int getScreenHeight()
	{
		// Uses the inherited initialised flag: before initialise a fixed 220, afterwards prompt
		// height plus 180, e.g. a 20 pixel prompt gives 200.
		if (initialised)
			return this.getPromptHeight()+180;
		else return 220;
	}
	
	public String getUsername()
	{
		// Throws NullPointerException before initialise or after dispose, as do the other
		// accessors.
		return this.usernameTextBox.getText();
	}
	
	public void setUsername(String username)
	{
		this.usernameTextBox.setText(username);
	}
	
	public String getPassword()
	{
		return this.passwordTextBox.getText();
	}
	
	public void setPassword(String password)
	{
		this.passwordTextBox.setText(password);
	}
	
	public boolean getSaveDetailsState()
	{
		return saveUsernamePassword.getState();
	}
	
	public void setSaveDetailsState(boolean state)
	{
		saveUsernamePassword.setState(state);
	}
	
	public String toString()
	{
		return "LoginForm";
	}
}
