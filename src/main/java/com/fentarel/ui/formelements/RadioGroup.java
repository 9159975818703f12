/*
 * Keeps a list of text items, one of them selected and one highlighted, and draws them as stacked
 * rows of radio buttons. initialise must run before items are added or sizes are asked for,
 * because it creates the item list and loads the fonts and images. Up and down keys move the
 * highlight and return false at either end, so the caller can move focus elsewhere. The select key
 * copies the highlight into the selection and fires a RADIOBUTTON_SELECTED event carrying the
 * index. paintElement reads enabled to choose between grey and black drawing.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A <code>RadioGroup</code> is a FormElement that displays a list of radio buttons.
 * One and only one radio button in this group can be selected at any time.
 */
//###############################################
public class RadioGroup extends FormElement
{
  	/** Array list of items in the RadioGroup. */
    Vector items;

    /** Current highlighted (overlay) item of the list. */
    private int highlightedItem = 0;
    /** Currently selected item of the group. */
    private int selectedItem = 0;

    /**
     * Vertical gap in pixels below each row; getHeight and paintElement both step by itemHeight
     * plus this value.
     */
    private int interSpacing = 3;

    /**
     * blackFont draws item text when enabled and greyFont when disabled; whiteFont is only used to
     * measure text width for centring.
     */
    private CustomVerticalFont blackFont;
    private CustomVerticalFont whiteFont;
    private CustomVerticalFont greyFont;
 
    
    /**
     * Row height in pixels; with the 3-pixel gap each item takes 19 pixels, so three items give a
     * height of 57.
     */
    private final int itemHeight = 16;

    /** Indicates whether this element is enabled or not*/
    private boolean enabled = true;


    /**
     * Drawn behind the highlighted row when enabled and in draw mode 1; the other two images mark
     * selected and unselected buttons.
     */
    private javax.microedition.lcdui.Image activeRadioItem;
    private javax.microedition.lcdui.Image radioSelectedItem;
    private javax.microedition.lcdui.Image radioUnselectedItem;
    

    /**
     * Constructor for creating a new RadioGroup.
     */
    public RadioGroup(ScreenElement parent, int elementid)
    {
    	super(parent,elementid);
    }

    /**
     * Sets the current selected index.
     * @param i The new selected index.
     */
    public void setSelectedIndex(int i)
    {
    	// Before initialise the item list does not exist, so the call is ignored; out-of-range
    	// indexes are also dropped and the old selection kept. No repaint or event follows.
    	if(!initialised)
    		return;
    	if(i<0)
    		return;
    	if(i>=items.size())
    		return;
    	selectedItem =i;
    }

    /**
     * Returns the current selected index.
     * @return The selected index.
     */
    public int getSelectedIndex()
    {
    	return selectedItem;
    }

    public void initialise()
    {
    	// Each call replaces the item list with an empty one, so items added earlier are dropped.
    	items = new Vector();
        blackFont = CustomBlackFont.getFont();
        whiteFont = CustomVerticalFont.getFont(UIConstants.V_FONT_WHITE,0,0);
        greyFont  = CustomVerticalFont.getFont(UIConstants.V_FONT_GREY,0,0);

    	// load images
         try
        {
           // Create image
           activeRadioItem = javax.microedition.lcdui.Image.createImage("/res/active_radio_item.png");
           radioSelectedItem = javax.microedition.lcdui.Image.createImage("/res/radioSelectedOrange.png");
           radioUnselectedItem = javax.microedition.lcdui.Image.createImage("/res/radioUnselectedOrange.png");
        }
        catch (IOException ex)
        {
           // A failed image load is only printed; initialisation still finishes.
           ex.printStackTrace();
        }
        super.initialise();
    }

    public void dispose()
    {
    	items.removeAllElements();
    	items = null;
        blackFont = null;
        whiteFont = null;
    	super.dispose();
    }

    public int getHeight()
    {
        // An empty group still reserves one row's height.
        if(items.size()==0)
        {
            return itemHeight;
        }
        else
        {
            return (itemHeight+interSpacing)*items.size();
        }
    }

    public int getWidth()
    {
        if(stretchHorizontally)
        {
            // When stretched, the group takes the parent's width minus the same margin on both
            // sides: a parent 240 wide with xPosition 10 gives 220.
            return  getParent().getWidth()-(2*xPosition);
        }
        else
        {
            return 180;
        }
    }

    public void addItem(String name)
    {
        items.addElement(name);
    }

    public boolean keyPressed(int keyCode)
    {
        switch(keyCode)
        {
	        // Only the select key checks enabled; up and down move the highlight on a disabled
	        // group too.
	        case Event.FIRE: // select key
        	{
        		if(enabled)
				{
					selectedItem = highlightedItem;
					triggerEvent(Event.RADIOBUTTON_SELECTED, new Integer(selectedItem));
					this.repaint();
				}
				else
				{
					System.out.println("RadioGroup: select pressed on disabled radio group");
				}
				// The select key is reported handled even when disabled, so it is not passed on.
				return true;
        	}
        	case Canvas.UP:
            {
                highlightedItem--;
                // At the first row the highlight stays put and false is returned, letting the
                // caller handle the key.
                if(highlightedItem < 0)
                {
                	highlightedItem = 0;
                	return false;
                }
                this.repaint();
                return true;
            }
        	case Canvas.DOWN:
            {
                highlightedItem++;
                // At the last row the highlight is clamped and false is returned; with no items
                // the clamp sets it to -1.
                if(highlightedItem > items.size()-1)
                {
                	highlightedItem = items.size()-1;
                	return false;
                }
                this.repaint();
                return true;
            }
            default:
            	return false;
        }
    }

    /**
     * Paints this radio group.
     */
    public void paintElement(Graphics g)
    {
        int count = items.size();
        int yOffset = 0;
        for(int i = 0; i < count; i++)
        {
            String itemText = (String)items.elementAt(i);
            // Text is centred across the group width: width 180 and text 60 wide give an x offset
            // of 60. The white font measures while the black or grey font draws.
            int itemTextOffset = (getWidth()-whiteFont.stringWidth(itemText))/2;
            if(!enabled)
            {
                // Disabled rows get a light grey outline on the highlight and grey text.
                if(highlightedItem == i)
                {
                	g.setColor(0xDDDDDD);
                	g.drawRect(0,yOffset,getWidth()-2,itemHeight-1);
                }

                if(selectedItem == i)
                {
                	g.setColor(0xDDDDDD);
                	// The arc is painted first and the button image is drawn over it at x 5.
                	g.fillArc(11, yOffset+3, 8, 8, 0, 360);
                	g.drawImage(radioSelectedItem,5, yOffset,Graphics.TOP|Graphics.LEFT);
                }
                else
                {
                	g.setColor(0xDDDDDD);
                	g.drawArc(10, yOffset+2, 10, 10, 0, 360);
                	g.drawImage(radioUnselectedItem,5, yOffset,Graphics.TOP|Graphics.LEFT);
                }
                greyFont.drawString(g, itemText, itemTextOffset, yOffset+2, Graphics.TOP|Graphics.LEFT);

            }
            else
            {
                g.setColor(0x7D7D7D);
                // The highlight image is only drawn in draw mode 1.
                if(highlightedItem == i && getDrawMode() == 1)
                {
                    g.setColor(0xFF7400);
		    		// Draw active item image
			        g.drawImage(activeRadioItem,  0, yOffset,Graphics.TOP|Graphics.LEFT);
                }

                if(selectedItem == i)
                {
                	g.setColor(0x000000);
                	g.fillArc(11, yOffset+3, 8, 8, 0, 360);
                	g.drawImage(radioSelectedItem,5, yOffset,Graphics.TOP|Graphics.LEFT);
                }
                else
                {
                	g.setColor(0x000000);
                	g.drawArc(10, yOffset+2, 10, 10, 0, 360);
                	g.drawImage(radioUnselectedItem,5, yOffset,Graphics.TOP|Graphics.LEFT);
                }
                blackFont.drawString(g, itemText, itemTextOffset, yOffset+2, Graphics.TOP|Graphics.LEFT);
            }

            yOffset += itemHeight+interSpacing;
        }
    }

    /**
     * Disables this item.
     */
    public void disable()
    {
        System.out.println("RadioGroup: disabled");
        enabled = false;
    }

    /**
     * Enables this item.
     */
    public void enable()
    {
    	System.out.println("RadioGroup: enabled");
        enabled = true;
    }
}
