/*
 * A list row showing a footprint entry's name, its last-update date in a tiny serif font, an
 * optional On Server tag, and a checkbox that reflects the marked flag. The row height follows the
 * two fonts, and draw mode 1 fills the row orange and draws the box in white.
 */
package com.fentarel.ui.ribbon.footprints;

import SelmeVel.footprint.FootprintEntry;
import SelmeVel.util.Utils;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomFont;
import com.fentarel.ui.fonts.CustomTinyFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import javax.microedition.lcdui.Graphics;

public class FootprintDetailListItem implements ListBoxItem {

	final private FootprintEntry item;
	final private CustomFont tinyFont;
	final private CustomVerticalFont font;
	private int drawMode = 0;
	private ListBox parent = null;
	private boolean marked = false;
	
	public FootprintDetailListItem(FootprintEntry footprint){
		item = footprint;
		font = CustomBlackFont.getFont();
		tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);
	}
	
	/**
	 * Nothing is released here, since every reference field is final.
	 */
	public void dispose() {
	}

	public int getHeight() {
		// One line of each font plus 10 pixels: 3 above the name, 3 between the lines and 4 below.
		return (font.getHeight()+tinyFont.getHeight()+10);
	}

	public Object getItem() {
		return item;
	}

	public void paint(Graphics g,int x,int y,int width) {
		if(drawMode == 1){
			g.setColor(0x00FF7400);
			g.fillRect(x,y,width,getHeight());
			g.setColor(0x00FFFFFF);
		}else{
			g.setColor(0x00A0A0A0);
			g.drawRect(x,y,width,getHeight());
		}
		
		// A null entry still gets its background but no text or checkbox.
		if(item == null){
			return;
		}

		font.drawString(g,item.name,x+22,y+3,0);
		tinyFont.drawString(g,"Last updated on: " + Utils.convertDateToString(item.lasttime,1),x + 22, y+6+font.getHeight(),0);

		if(item.onServer){
			int boxwidth = font.stringWidth("On Server");
			
			// Right-aligns the tag against the row's right edge, x plus width.
			font.drawString(g,"On Server",x + width - boxwidth,y+3,0);
		}
		
		// Now draw the marked box
		int yb = (getHeight() - 12)/2;
		// Centres the 12-pixel box vertically, so a 40-pixel row gives an offset of 14; rows
		// shorter than 12 pixels pin it to the top.
		if(yb < 0){yb = 0;}
		
		if(drawMode == 1){
			g.setColor(0x00FFFFFF);
		}else{
			g.setColor(0x00FF7308);
		}
		// The box sits 3 pixels from the left edge, clear of the text that starts at x+22.
		g.drawRect(x+3,y+yb,12,12);
		
		if(marked){
			if(drawMode == 1){
				g.setColor(0x00FFFFFF);
			}else{
				g.setColor(0x00FF7308);
			}
			
			// The 7-pixel fill sits centred inside the box with two clear pixels on every side.
			g.fillRect(x+4+2,y+yb+3,7,7);
		}

	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	public void setParent(ListBox parent) {
		this.parent = parent;
	}

	public void mark(boolean mark) {
		marked = mark;
	}

	public boolean isMarked() {
		return marked;
	}
	
}
