/*
 * Form that holds at most two TabForm pages, draws a strip of tab headers and paints only the
 * selected page. Key handling switches focus between two modes: while inTab, keys go to the
 * selected page; while tabsHighlighted, left and right change the page and down enters it. Up from
 * a page that does not consume it returns focus to the strip. Until a tab is added, a loading
 * label is painted instead.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.Form;
import com.fentarel.ui.ScreenElement;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TabContainer extends Form implements IFormElement
{
	private int tabCount =0;
	private TabForm[] tabs = new TabForm[2];
	private int selectedTab = 0;
	private boolean tabsHighlighted = false;
	private boolean inTab = false;

	private Label loading;

	public TabContainer(ScreenElement parent)
	{
		super(parent);
		this.setHeaderMode(false);
		loading = new Label(this, "Loading notifications...");
		loading.initialise();
		loading.setPosition(getWidth()/4,getHeight()/2);
	}

	public void initialise()
	{
		super.initialise();
	}

	public void dispose()
	{
		super.dispose();
	}

	@Override
	protected void paintFormBorder(Graphics g)
	{
		if(tabCount == 0)
		{
			return;
		}
		// Two tabs on a 240 wide screen give (240-46)/2 = 97 pixels each.
		int tabWidth = (this.getScreenWidth()-40-6)/(tabCount);
		int tabHeight = 20;
		int x = (getBaseCanvas().getWidth()-this.getScreenWidth())/2+3+15;
		int y = (5);

		y += 5;

		int tabOffset = x;

		g.setColor(0x000000);
		// Arrows drawn just past the right end and before the left end of the strip.
		g.fillTriangle(x+(tabWidth*(tabCount)+7), y+5,x+(tabWidth*(tabCount)+12), y+10,x+(tabWidth*(tabCount)+7), y+15);
		g.fillTriangle(x+2, y+5,x-3, y+10,x+2, y+15);

		for(int i = 0;i < tabCount;i++)
		{
			// The selected tab gets a white fill and orange text only in draw mode 1.
			if(getDrawMode() == 1 && i == selectedTab)
			{
				g.setColor(0xFFFFFF);
				g.fillRect(tabOffset+5,y, tabWidth-1, tabHeight);
				g.setColor(0xFF7700);
			}
			else
			{
				g.setColor(0x888888);
				g.fillRect(tabOffset+5,y, tabWidth-2, tabHeight);
				g.setColor(0xFFFFFF);
			}

			g.setFont(Font.getFont(
                   Font.FACE_SYSTEM,
                   Font.STYLE_BOLD,
                   Font.SIZE_SMALL));

			g.drawString(tabs[i].getName(),tabOffset+2+(tabWidth/2),y+2,Graphics.TOP|Graphics.HCENTER);

			g.setColor(0x000000);
			g.drawRect(tabOffset+5,y, tabWidth-2, tabHeight);
			tabOffset += tabWidth;
		}
	}

	public int getScreenWidth()
	{
		return getParent().getScreenWidth();
	}

	public int getScreenHeight()
	{
		return getParent().getScreenHeight();
	}

	public void addTab(TabForm form) throws Exception
	{
		if(tabCount < tabs.length)
		{
			tabs[tabCount] = form;
			tabCount++;
		}
		else
		{
			// A third tab is refused because the array holds two.
			throw (new Exception("Tabs are full!"));
		}
	}

	@Override
    public boolean keyPressed(int keyCode)
    {
		//processing tab sub form first
		if(inTab)
		{
			// The page sees each key first; only keys it does not use can move focus.
			if(tabs[selectedTab].keyPressed(keyCode))
			{
				return true;
			}
			if(keyCode == (Canvas.UP))
			{
				tabsHighlighted = true;
				inTab = false;
				tabs[selectedTab].deactivate();
				return true;
			}
		}

		if(tabsHighlighted)
		{
			if(keyCode == (Canvas.DOWN))
			{
				tabsHighlighted = false;
				inTab = true;
				tabs[selectedTab].activate();
				return true;
			}
			else if(keyCode == (Canvas.RIGHT) && selectedTab<tabCount-1)
			{
				selectedTab++;
				this.repaint();
				return true;
			}

			else if(keyCode == (Canvas.LEFT) && selectedTab>0)
			{
				selectedTab--;
				this.repaint();
				return true;
			}
		}
		return false;
    }

	@Override
	public boolean keyReleased(int keyCode)
	{
		// In draw mode 1 a release outside any page highlights the strip; in draw mode 0 strip
		// focus is dropped and the page deactivated.
		if(this.getDrawMode()  == 1 && !inTab && tabsHighlighted == false)
		{
			tabsHighlighted = true;
		}
		if(tabsHighlighted && this.getDrawMode() == 0)
		{
			tabsHighlighted = false;
			tabs[selectedTab].deactivate();
			inTab = false;
		}
		if(inTab)
		{
			if(tabs[selectedTab].keyReleased(keyCode))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean keyRepeated(int keyCode)
	{
		if(inTab)
		{
			if(tabs[selectedTab].keyRepeated(keyCode))
			{
				return true;
			}
		}
		return false;
	}

	public void paintElement(Graphics g)
	{
		try
		{
			if(tabCount==0)
			{
				loading.paint(g);
				return;
			}
			tabs[selectedTab].paint(g);
		} catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}

	public String toString()
	{
		return "TabContainer";
	}
}
