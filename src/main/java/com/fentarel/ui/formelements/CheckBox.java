package com.fentarel.ui.formelements;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;

import javax.microedition.lcdui.Graphics;

/**
 * A Label with a tick box on its left. Selecting it toggles the state and sends event 9
 * (CHECKBOX_TOGGLED) with the new state as a Boolean; it sends no other event.
 */
public class CheckBox extends Label
{
	/** Box plus the gap before the caption. */
	private static final int BOX = 14;

	private boolean state;
	private boolean enabled = true;
	/** While set, getWidth gives the caption width only, which Label uses to split lines. */
	private boolean textOnly = false;

	public CheckBox(ScreenElement parent, int elementid, String label, boolean initialState)
	{
		super(parent, elementid, label);
		this.state = initialState;
	}

	public void initialise()
	{
		super.initialise();
		if (!enabled)
			setFontCode(GREY);
	}

	public boolean getState()
	{
		return state;
	}

	/** Sets the state without sending an event. */
	public void setState(boolean state)
	{
		this.state = state;
	}

	public void enable()
	{
		enabled = true;
		if (initialised)
			setFontCode(BLACK);
	}

	public void disable()
	{
		enabled = false;
		if (initialised)
			setFontCode(GREY);
	}

	/**
	 * A wrapped caption wider than the parent leaves room for is limited to that room, so it
	 * splits over several lines and getHeight grows.
	 */
	public synchronized void setWrap(boolean enable)
	{
		super.setWrap(enable);
		int room = getParent().getWidth() - BOX - 10;
		if (enable && getWidth() - BOX > room)
		{
			textOnly = true;
			setSize(room, -1);
			textOnly = false;
		}
	}

	public int getWidth()
	{
		return textOnly ? super.getWidth() : super.getWidth() + BOX;
	}

	protected synchronized void paintElement(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 2, 10, 10);
		g.setColor(!enabled ? 0xDDDDDD : (getDrawMode() == 1 ? 0xFF7400 : 0x000000));
		g.drawRect(0, 2, 10, 10);
		if (getDrawMode() == 1)
			g.drawRect(1, 3, 8, 8);
		if (state)
		{
			g.setColor(enabled ? 0x000000 : 0xDDDDDD);
			g.drawLine(2, 7, 4, 9);
			g.drawLine(2, 6, 4, 8);
			g.drawLine(4, 9, 8, 4);
			g.drawLine(4, 8, 8, 3);
		}
		g.translate(BOX, 0);
		textOnly = true;
		super.paintElement(g);
		textOnly = false;
		g.translate(-BOX, 0);
	}

	public boolean keyPressed(int keyCode)
	{
		return keyCode == Event.FIRE;
	}

	public boolean keyReleased(int keyCode)
	{
		if (keyCode == Event.FIRE)
		{
			if (enabled)
			{
				state = !state;
				repaint();
				triggerEvent(Event.CHECKBOX_TOGGLED, new Boolean(state));
			}
			return true;
		}
		return false;
	}

	public String toString()
	{
		return "CheckBox: " + getText();
	}
}
