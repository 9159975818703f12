/*
 * One page of a TabContainer, painted shifted 8 across and 28 down and clipped to its parent's
 * screen size less 6 wide and 31 high. beginPaint and endPaint must be paired so the translation
 * is undone.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.Form;

import javax.microedition.lcdui.Graphics;

public class TabForm extends Form
{
	private final String name;

	public TabForm(TabContainer parent, String name)
	{
		super(parent);
		this.name = name;
		this.setHeaderMode(false);
	}

	public final String getName()
	{
		return name;
	}

	public void paint(Graphics g)
	{
		beginPaint(g);
		paintElement(g);
		endPaint(g);
	}

	@Override
	protected void paintFormBorder(Graphics g)
	{
		g.setColor(0xFF0000);
	}

	public int getScreenWidth()
	{
		return getParent().getScreenWidth()-6;
	}

	public int getScreenHeight()
	{
		return getParent().getScreenHeight()-6-25;
	}

	@Override
	public int getWidth()
	{
		return this.getScreenWidth();
	}

	@Override
	public int getHeight()
	{
		return this.getScreenHeight();
	}

	protected int getFormHeight()
	{
		return this.getHeight();
	}

	protected void beginPaint(Graphics g)
	{
		g.translate(8, 28);
		mergeClip(g,0,0,getScreenWidth(),getScreenHeight());
		paintFormBorder(g);
	}

	@Override
	protected void endPaint(Graphics g)
	{
		resetClip(g);
		g.translate(-8, -28);
	}

	public int getXPosition()
	{
		return 0;
	}

	public int getYPosition()
	{
		return 0;
	}

	public void activate()
	{
	}

	public void deactivate()
	{
		// Clearing the active item removes focus when the container returns to the tab strip.
		setActiveItem(null);
	}
}
