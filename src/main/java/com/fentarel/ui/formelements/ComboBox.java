package com.fentarel.ui.formelements;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.fonts.CustomBlackFont;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A one-row box showing the selected item. Select opens a list of the items below it; up and down
 * move through the list, and select takes the highlighted item and closes it. Add it to the form
 * last so the open list covers the elements below.
 */
public class ComboBox extends FormElement
{
	/** Rows shown at once by the open list. */
	private static final int VISIBLE_ROWS = 5;

	private final Vector items = new Vector();
	private int selected = 0;
	private int highlighted = 0;
	private boolean open = false;
	private int width = 100;
	/** Row height; 0 means the height of a string item. */
	private int rowHeight = 0;

	public ComboBox(ScreenElement parent, int elementid)
	{
		super(parent, elementid);
	}

	public void dispose()
	{
		for (int i = 0; i < items.size(); i++)
			((ListBoxItem) items.elementAt(i)).dispose();
		items.removeAllElements();
		super.dispose();
	}

	/** A height of 0 or less keeps the automatic row height. */
	public void setSize(int w, int h)
	{
		width = w;
		rowHeight = h;
	}

	public void addItem(ListBoxItem item)
	{
		items.addElement(item);
	}

	/** Returns the selected item itself, or null while the box is empty. */
	public ListBoxItem getSelectedItem()
	{
		if (selected >= items.size())
			return null;
		return (ListBoxItem) items.elementAt(selected);
	}

	private int getRowHeight()
	{
		return rowHeight > 0 ? rowHeight : CustomBlackFont.getFont().getHeight() + 4;
	}

	private int getOpenRows()
	{
		return items.size() < VISIBLE_ROWS ? items.size() : VISIBLE_ROWS;
	}

	public int getWidth()
	{
		if (stretchHorizontally)
			return getParent().getWidth() - 2 * xPosition;
		return width;
	}

	public int getHeight()
	{
		return getRowHeight() * (open ? getOpenRows() + 1 : 1);
	}

	protected void paintElement(Graphics g)
	{
		int w = getWidth();
		int rh = getRowHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, rh);
		ListBoxItem item = getSelectedItem();
		if (item != null)
		{
			item.setDrawMode(0);
			item.paint(g, 0, 0, w - rh);
		}
		g.setColor(getDrawMode() == 1 ? 0xFF7400 : 0x7D7D7D);
		g.drawRect(0, 0, w - 1, rh - 1);
		g.setColor(0x000000);
		g.fillTriangle(w - rh + 3, rh / 2 - 2, w - 4, rh / 2 - 2, (w - rh + w - 1) / 2, rh / 2 + 3);
		if (open)
		{
			int rows = getOpenRows();
			int top = highlighted - rows + 1 > 0 ? highlighted - rows + 1 : 0;
			g.setColor(0xFFFFFF);
			g.fillRect(0, rh, w, rows * rh);
			for (int i = 0; i < rows; i++)
			{
				item = (ListBoxItem) items.elementAt(top + i);
				item.setDrawMode(top + i == highlighted ? 1 : 0);
				item.paint(g, 0, rh * (i + 1), w);
				item.setDrawMode(0);
			}
			g.setColor(0x7D7D7D);
			g.drawRect(0, rh, w - 1, rows * rh - 1);
		}
	}

	public boolean keyPressed(int keyCode)
	{
		if (keyCode == Event.FIRE)
			return true;
		if (!open)
			return false;
		if (keyCode == Canvas.UP && highlighted > 0)
			highlighted--;
		else if (keyCode == Canvas.DOWN && highlighted < items.size() - 1)
			highlighted++;
		repaint();
		return true;
	}

	public boolean keyReleased(int keyCode)
	{
		if (keyCode != Event.FIRE)
			return open;
		if (open)
		{
			selected = highlighted;
			open = false;
			repaint();
			triggerEvent(Event.COMBOBOX_SELECTED, getSelectedItem());
		}
		else if (items.size() > 0)
		{
			highlighted = selected;
			open = true;
			repaint();
		}
		return true;
	}

	public String toString()
	{
		return "ComboBox";
	}
}
