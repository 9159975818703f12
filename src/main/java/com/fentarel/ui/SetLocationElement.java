package com.fentarel.ui;

import com.fentarel.ui.formelements.Label;
import com.fentarel.ui.formelements.TextBox;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Status bar overlay drawn over a semi transparent background, with a text field for the user status.
 */

public class SetLocationElement extends ScreenElement
{
	private Image semiTransparentImage = null;
	private Label usernameLabel = null;
	private TextBox textBox = null;
	private ScreenElement activeElement = null;
	private String status = null;
	private String username = "";
	private boolean isShown = false;

	public SetLocationElement(FentarelCanvas baseCanvas)
	{
		super(baseCanvas);
	}

	public void dispose()
	{
		this.semiTransparentImage = null;
		this.textBox.dispose();
	}

	public void initialise()
	{
		try
		{
			semiTransparentImage = Image.createImage("/res/semiTransparent.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// The label is built from username only once, here in initialise.
		this.usernameLabel = new Label(this, this.username);		
		this.usernameLabel.initialise();
		this.usernameLabel.setFontCode(Label.BLACK);
		this.usernameLabel.setPosition(3,5);

		this.textBox = new TextBox(this, Event.STATUS_TEXTBOX);
		// Takes the screen width minus the label and 3 and 10 pixel margins; for example 240 - 50
		// - 10 - 3 = 177.
		this.textBox.setSize( getScreenWidth() - this.usernameLabel.getWidth() - 10 - 3, -1);		
		this.textBox.setPosition(3+this.usernameLabel.getWidth(),2);
		this.textBox.initialise();
		this.textBox.setHelpText("Set your status");
		// The text box receives the key input

		this.activeElement = this.textBox;
		// Shows a status stored by setUserStatus before this initialiser ran
		this.textBox.setText(this.status);
		this.initialised = true;
	}

	public int getWidth()
	{
		return getScreenWidth();
	}

	public int getHeight()
	{
		// A fixed 22 pixel bar across the full screen width.
		return 22;
	}

	protected void paintElement(Graphics g)
	{
		// Hiding only stops drawing; keys still reach the text box.
		if (isShown)
		{
			if (this.semiTransparentImage != null)
			{
				// Tiles the image across the width; the last tile may overhang and is clipped.
				for (int i=0; i<getWidth(); i+=semiTransparentImage.getWidth())
				{
					g.drawImage(this.semiTransparentImage, i, 0, Graphics.TOP | Graphics.LEFT);
				}
			}

			// While this bar is highlighted, the active element is temporarily drawn HIGHLIGHTED
			if(getDrawMode() == ScreenElement.HIGHLIGHTED)
				this.activeElement.setDrawMode(HIGHLIGHTED);

			this.usernameLabel.paint(g);
			this.textBox.paint(g);

			if(getDrawMode() == ScreenElement.HIGHLIGHTED)
				this.activeElement.setDrawMode(NORMAL);
		}
	}

	public boolean keyPressed(int keyCode)
	{

		// activeElement is set only in initialise, so keys must not arrive before it.
		if (activeElement.keyPressed(keyCode))
			return true;

		// Key not handled by the text box: restore the stored status
		textBox.setText(this.status);
		return false;
	}

	public void setDrawMode(int mode)
	{
		super.setDrawMode(mode);	
	}

	public boolean keyReleased(int keyCode)
	{
		return activeElement.keyReleased(keyCode);
	}

	public boolean keyRepeated(int keyCode)
	{
		return activeElement.keyRepeated(keyCode);
	}

	public String getUserStatus()
	{
		// textBox is null before initialise, so an empty string is returned.
		if(initialised)
		{
			return this.textBox.getText();
		}
		else
		{
			return "";
		}
	}

	public void setUserStatus(String status)
	{
		// Set the Status of the text box
		if(this.initialised)
		{
			this.textBox.setText( status);
		}
		// Store the status, in case this is called before the initialiser
		this.status = status;
	}

	public void setUsername(String username)
	{
	}

	public void hideLocationElement()
	{
		isShown = false;
	}

	public void showLocationElement()
	{
		isShown = true;
	}

}
