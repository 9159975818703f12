package com.fentarel.ui.fonts;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The shared text font (UIConstants.arialFont). It draws the glyphs of /res/vfont.png, whose size
 * is close to Arial 9, in the colour last given to setColor. Each colour's sheet is made once by
 * recolouring the glyph pixels and kept.
 */
public class FontClass
{
	private static final String SHEET = "/res/vfont.png";

	private Image sheet = null;
	/** ARGB colour -> CustomVerticalFont drawn in that colour. */
	private final Hashtable fonts = new Hashtable();
	private int color = 0xFF000000;

	public FontClass()
	{
	}

	/**
	 * Loads the glyph sheet. The one sheet in the application serves every name. Never throws,
	 * since it runs in UIConstants' static block; without the sheet, text is drawn with the
	 * system font.
	 */
	public void Init(String fontName)
	{
		try
		{
			sheet = Image.createImage(SHEET);
		}
		catch (Throwable t)
		{
			System.out.println("FontClass: could not load " + SHEET + " for " + fontName + ": " + t);
			sheet = null;
		}
	}

	/** The colour stays until the next call; components are 0-255. */
	public synchronized void setColor(int a, int r, int g, int b)
	{
		color = ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}

	/** Draws with the top left corner at x, y. */
	public synchronized void drawString(Graphics g, String s, int x, int y)
	{
		CustomVerticalFont font = getColoredFont();
		if (font == null)
		{
			g.setColor(color & 0xFFFFFF);
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		font.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	private CustomVerticalFont getColoredFont()
	{
		if (sheet == null)
			return null;
		Integer key = new Integer(color);
		CustomVerticalFont font = (CustomVerticalFont) fonts.get(key);
		if (font == null)
		{
			try
			{
				int w = sheet.getWidth();
				int h = sheet.getHeight();
				int[] pixels = new int[w * h];
				sheet.getRGB(pixels, 0, w, 0, 0, w, h);
				int alpha = (color >>> 24) & 0xFF;
				for (int i = 0; i < pixels.length; i++)
				{
					// Keep each pixel's coverage (alpha) and take the colour, scaled by its alpha.
					int pa = ((pixels[i] >>> 24) * alpha) / 255;
					pixels[i] = (pa << 24) | (color & 0xFFFFFF);
				}
				font = CustomVerticalFont.getFont(Image.createRGBImage(pixels, w, h, true), 0, 0);
			}
			catch (Throwable t)
			{
				System.out.println("FontClass: could not recolour the font: " + t);
				return null;
			}
			fonts.put(key, font);
		}
		return font;
	}
}
