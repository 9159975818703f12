/*
 * Wraps one PackagePair as a row in a ListBox, so a chooser can list the tour packages found on
 * the card. The list calls getHeight and paint to lay out and draw rows, setDrawMode to switch
 * between the highlighted and plain look, and getItem to get the pair back when a row is chosen.
 * contains tests a coordinate against the package's bounding box, so a row can be matched to a
 * position. Marking is not supported.
 */
package SelmeVel.data;

import SelmeVel.geometry.FixedPointCoordinate;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackBoldFont;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomFont;
import com.fentarel.ui.fonts.CustomTinyFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.location.Coordinates;

//********************************************************************
// This class represents a list box item when represented by an
//  ItemList
//********************************************************************
public class PackageListItem implements ListBoxItem
{
	/**
	 * The package this row shows; it may be null, which both paint and contains allow for.
	 */
	private PackagePair pair;
	private boolean enabled;
	private CustomVerticalFont font;
	private CustomVerticalFont greyFont;
	private CustomFont tinyFont;
	private CustomVerticalFont boldFont;
	/**
	 * A value of 1 selects the highlighted look with the menu image; any other value draws a plain
	 * grey outline.
	 */
	private int drawMode;
	private int margin;

	public void dispose() {}
	/**
	 * Fixed row height in pixels, also used by paint for the outline, so changing it changes both.
	 */
	public int getHeight()
	{
		return 40;
	}

	public void setDrawMode(int mode)
	{
		drawMode = mode;
	}

	public void setParent(ListBox parent) {}

	/**
	 * Fonts are fetched once here and kept for each row; the margin of 2 pixels is used only by
	 * paint1.
	 */
	public PackageListItem(PackagePair pair)
	{
		// Set the data
		this.pair = null;
		enabled = false;
		font = null;
		greyFont = null;
		tinyFont = null;
		boldFont = null;
		drawMode = 0;
		margin = 2;

		this.pair = pair;
		font = CustomBlackFont.getFont();
		greyFont = CustomVerticalFont.getFont(UIConstants.V_FONT_GREY, 0, 0);
		tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);
		boldFont = CustomBlackBoldFont.getFont();
	}

	public Object getItem()
	{
		return pair;
	}

	public boolean contains(Coordinates coord)
	{
		// A package with no bounding box never contains a point, so it is never matched by
		// position.
		if ((pair != null) && (pair.boundingBox != null))
		{
			return (pair.boundingBox.contains(
				new FixedPointCoordinate(coord)));
		}
		else
		{
			return false;
		}
	}

	/**
	 * @param flag
	 */
	public void enable(boolean flag)
	{
		enabled = flag;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @param g
	 * @param x,
	 * @param y
	 */
	public void paint1(Graphics g, int x, int y, int width)
	{
		// paint1 draws only the name. The colour is set on the shared UIConstants.arialFont, so it
		// is put back to opaque black at the end; otherwise later text would stay grey.
		if (drawMode == 1)
		{
			g.drawImage(UIConstants.friendsActiveMenuItem, x + 2, y, 0);
		}
		else
		{
			g.setColor(0x000000);
		}

		if (enabled)
		{
			UIConstants.arialFont.drawString(g, pair.name, x + margin, y + margin);
		}
		else
		{
			UIConstants.arialFont.setColor(255, 144, 144, 144);
		}
		UIConstants.arialFont.drawString(g, pair.name, x + margin, y + margin);

		UIConstants.arialFont.setColor(255, 0, 0, 0);
	}

	/**
	 * @param g
	 * @param x,
	 * @param y
	 */
	public void paint(Graphics g, int x, int y, int width)
	{
		if (drawMode == 1)
		{
			g.drawImage(UIConstants.friendsActiveMenuItem, x + 2, y, 0);
		}
		else
		{
			// Unselected rows get a grey outline as wide as the list and getHeight pixels tall.
			g.setColor(0xA0A0A0);
			g.drawRect(x, y, width, getHeight());
		}

		if (pair != null)
		{
			if (pair.name != null)
			{
				// The name is drawn 5 pixels in; a missing name is drawn as "null", so the row is
				// never blank.
				UIConstants.arialFont.drawString(g, pair.name, x + 5, y + 5);
			}
			else
			{
				UIConstants.arialFont.drawString(g, "null", x + 5, y + 5);
			}
			if (pair.filename != null)
			{
				// The byte count is shown by inserting a decimal point. More than six digits gives
				// megabytes, for example 12345678 becomes "12.345678 Mb". Otherwise it gives
				// kilobytes, for example 45678 becomes "45.678 Kb". Fewer than three digits are
				// padded with zeros, so 51 becomes ".051 Kb".
				String str = String.valueOf(pair.filesSize);
				// Padding to three digits keeps substring(0, length - 3) from getting a negative
				// index for small sizes.
				while (str.length() < 3)
				{
					str = "0" + str;
				}
				if (str.length() > 6)
				{
					// The detail line is placed below the bold font height plus 10 pixels, under
					// the name.
					tinyFont.drawString(g, pair.clipsCount + " clips of " + " (" + str.substring(0, str.length() - 6) + "." + str.substring(str.length() - 6, str.length()) + " Mb)", x + 5, y + boldFont.getHeight() + 10, 0);
				}
				else
				{
					tinyFont.drawString(g, pair.clipsCount + " clips of " + " (" + str.substring(0, str.length() - 3) + "." + str.substring(str.length() - 3, str.length()) + " Kb)", x + 5, y + boldFont.getHeight() + 10, 0);
				}
			}
		}

	}

	/**
	 * mark does nothing, so this always returns false.
	 */
	public boolean isMarked()
	{
		return false;
	}

	/**
	 * @param flag
	 */
	public void mark(boolean flag) {}
}
