/*
 * Focusable text link drawn with its own fonts: the plain black font normally and an underlined
 * font in draw mode 1. Its size comes from the plain font plus 2 pixels of padding per side, and
 * pressing fire raises URLLINK_CLICKED with the stored url.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class URLlink extends FormElement {
	private String label;
	private String url;
	private CustomVerticalFont font = null;
	private CustomVerticalFont ufont = null;
	private final int textPadding = 2;
	public URLlink(ScreenElement parent, int elementid, String text, String url) {
		super(parent, elementid);
		this.label = text;
		this.url = url;
	}
	public void initialise(){
		font = CustomBlackFont.getFont();
		ufont = CustomVerticalFont.getFont("/res/vfont.png",Font.STYLE_UNDERLINED,0);
		super.initialise();
	}
	public void dispose() {
		this.label = "";
		this.url = "";
		font = null;
		ufont = null;
		super.dispose();
	}
	/**
	 * Fonts are only loaded in initialise, so size queries need it to have run first.
	 */
	public int getHeight() {
		return font.getHeight() + (textPadding *2);
	}

	public int getWidth() {
		return font.stringWidth(label)+ (textPadding *2);
	}
	public void paintElement(Graphics g) {
		if(getDrawMode() == 1){
			// Text is drawn at the origin; padding only enlarges the reported size.
			ufont.drawString(g, label, 0 , 0 , Graphics.LEFT | Graphics.TOP);
		}else{
			font.drawString(g, label, 0 , 0 , Graphics.LEFT | Graphics.TOP);
		}
	}
	public boolean keyPressed(int keyCode) {
		if(keyCode==Event.FIRE){
			this.triggerEvent(Event.URLLINK_CLICKED, this.url);
			return true;
		}
		return false;
	}
}
