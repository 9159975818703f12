/*
 * A list row for a ListBox that wraps a BreadCrumb, built from an existing one or from a bare
 * name, at a fixed 40-pixel height. Draw mode 1 paints an image instead of the grey outline, and
 * marking is not supported.
 */
package com.fentarel.ui.ribbon.breadcrumbs;

import SelmeVel.dto.BreadCrumb;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.formelements.ListBox;
import com.fentarel.ui.formelements.ListBoxItem;

import javax.microedition.lcdui.Graphics;

public class BreadCrumbListItem implements ListBoxItem {

	ListBox parent = null;
	int drawMode = 0;
	private BreadCrumb breadcrumb;
	
	private CustomVerticalFont font = null;
	
	public BreadCrumbListItem(BreadCrumb entry){
		breadcrumb = entry;
        
		font = CustomBlackFont.getFont();
	}

	/**
	 * Creates a fresh BreadCrumb holding only the name, so its other fields keep their defaults.
	 */
	public BreadCrumbListItem(String itemName) {
        breadcrumb = new BreadCrumb();
        breadcrumb.name = itemName;
        font = CustomBlackFont.getFont();
	}

	/**
	 * Clears the breadcrumb and font; getItemName and paint dereference the breadcrumb, so neither
	 * may be called afterwards.
	 */
	public void dispose() {
		breadcrumb = null;
		font = null;
	}

	public int getHeight() {
		return 40;
	}

	public Object getItem() {
		return breadcrumb;
	}

	public String getItemName(){
        return breadcrumb.name;
    }
    
	public void paint(Graphics g,int x,int y,int width) {
		// Mode 1 draws the active-item image two pixels in from the left; any other mode draws
		// only the outline.
		if(drawMode == 1){
            g.drawImage(UIConstants.friendsActiveMenuItem,x+2,y,0);
		}else{
			g.setColor(0x00A0A0A0);
			g.drawRect(x,y,width,getHeight());
		}
		// The name is drawn with the shared Arial font from UIConstants, not the font field set in
		// the constructors.
		if(breadcrumb.name!=null){
            UIConstants.arialFont.drawString(g,breadcrumb.name,x + 15, y + 10);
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
