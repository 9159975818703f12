package com.fentarel.ui.formelements;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A push button. It sends event 1 (BUTTON_RELEASED) when the select key (-5) is released; Form
 * also passes softkey releases to the type 1 and 2 buttons as -5. An empty image path gives the
 * default drawn look, sized from the caption; an image sets the size.
 */
public class Button extends FormElement
{
	private static final int PADDING = 8;

	private String label;
	private Image image = null;
	/** 0 plain, 1 left softkey, 2 right softkey. */
	private int type = 0;
	/** Hidden buttons are neither painted nor focused but still work as softkeys. */
	private boolean visible = true;
	private boolean enabled = true;
	/** Minimum width set by setWidth; -1 when unset. */
	private int width = -1;

	private CustomVerticalFont blackFont;
	private CustomVerticalFont whiteFont;
	private CustomVerticalFont greyFont;

	public Button(ScreenElement parent, int elementid, String imagePath, String label)
	{
		super(parent, elementid);
		this.label = label;
		if (imagePath != null && imagePath.length() > 0)
		{
			try
			{
				image = Image.createImage(imagePath);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		// Loaded here so the size is known whether or not initialise has run.
		blackFont = CustomBlackFont.getFont();
		whiteFont = CustomVerticalFont.getFont(UIConstants.V_FONT_WHITE, 0, 0);
		greyFont = CustomVerticalFont.getFont(UIConstants.V_FONT_GREY, 0, 0);
	}

	public String getLabel()
	{
		return label;
	}

	public void setText(String text)
	{
		label = text;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisibility(boolean visible)
	{
		this.visible = visible;
	}

	public void enable()
	{
		enabled = true;
	}

	public void disable()
	{
		enabled = false;
	}

	/**
	 * Used as a minimum, so a longer caption still fits.
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		if (image != null)
			return image.getWidth();
		int w = blackFont.stringWidth(label) + 2 * PADDING;
		return w > width ? w : width;
	}

	public int getHeight()
	{
		if (image != null)
			return image.getHeight();
		return blackFont.getHeight() + PADDING;
	}

	protected void paintElement(Graphics g)
	{
		if (!visible)
			return;
		int w = getWidth();
		int h = getHeight();
		boolean focused = getDrawMode() == 1;
		if (image != null)
		{
			g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.setColor(focused && enabled ? 0xFF7400 : 0xEEEEEE);
			g.fillRoundRect(0, 0, w - 1, h - 1, 8, 8);
		}
		if (focused || image == null)
		{
			g.setColor(focused ? 0xFF7400 : (enabled ? 0x7D7D7D : 0xDDDDDD));
			g.drawRoundRect(0, 0, w - 1, h - 1, 8, 8);
		}
		CustomVerticalFont font = !enabled ? greyFont : (focused && image == null ? whiteFont : blackFont);
		font.drawString(g, label, w / 2, (h - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
	}

	public boolean keyPressed(int keyCode)
	{
		return keyCode == Event.FIRE;
	}

	/**
	 * Only -5 fires: Form hands the raw softkey release to the focused element as well.
	 */
	public boolean keyReleased(int keyCode)
	{
		if (keyCode == Event.FIRE)
		{
			if (enabled)
				triggerEvent(Event.BUTTON_RELEASED, this);
			return true;
		}
		return false;
	}

	public String toString()
	{
		return "Button: " + label;
	}
}
