/*
 * A fixed 20-pixel list row showing a footprint entry's name, or the text Null when the entry has
 * no name. Draw mode 1 fills the row orange, other modes draw a grey outline, and marking is not
 * supported.
 */
package com.fentarel.ui.ribbon.footprints;

import SelmeVel.footprint.FootprintEntry;

import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import javax.microedition.lcdui.Graphics;

public class FootprintListItem implements ListBoxItem {

	ListBox parent = null;
	int drawMode = 0;
	private FootprintEntry footprint;
	
	private CustomVerticalFont font = null;
	
	public FootprintListItem(FootprintEntry entry){
		footprint = entry;
		font = CustomBlackFont.getFont();
	}

	/**
	 * After dispose, paint still works: the entry is null, so it returns before touching the
	 * cleared font.
	 */
	public void dispose() {
		footprint = null;
		font = null;
	}

	public int getHeight() {
		return 20;
	}

	public Object getItem() {
		return footprint;
	}

	public void paint(Graphics g,int x,int y,int width) {
		if(drawMode == 1){
			g.setColor(0x00FF7400);
			g.fillRect(x,y,width,getHeight());
		}else{
			g.setColor(0x00A0A0A0);
			g.drawRect(x,y,width,getHeight());
		}
		if(footprint==null){
            return;
        }
		if(footprint.name!=null){
            font.drawString(g,footprint.name,x + 5, y + 5,0);
        }else{
            font.drawString(g,"Null",x + 5, y + 5,0);
        }
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	public void setParent(ListBox parent) {
		this.parent = parent;
	}
	
	/**
	 * Marking is ignored, and isMarked always reports false.
	 */
	public void mark(boolean mark) {
	}

	public boolean isMarked() {
		return false;
	}

}
