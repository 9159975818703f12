package com.fentarel.ui.formelements;

import javax.microedition.lcdui.Graphics;

/**
 * What Form and MenuPopUp call on the elements they hold. Only public ScreenElement methods belong
 * here, because TabContainer gets them from ScreenElement/Form.
 */
public interface IFormElement
{
	public void paint(Graphics g);

	public void setDrawMode(int mode);

	public void dispose();

	public boolean keyPressed(int keyCode);

	public boolean keyReleased(int keyCode);

	public boolean keyRepeated(int keyCode);

	public int getYPosition();

	public int getHeight();
}
