/*
 * Label that links to a URL: it shows underlined text, uses the red underlined font code in draw
 * mode 1, and on release of the fire key raises URLLINK_CLICKED carrying the url given to the
 * constructor.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;

import javax.microedition.lcdui.Graphics;

public class URLLinkLabel extends Label {
	String url = null;

	public URLLinkLabel(ScreenElement parent, int elementid, String text, String url) {
		super(parent, elementid, text);
		this.url = url;
	}
	public void initialise(){
		super.initialise();
		setFontCode(BLACK_UNDERLINED);		
	}
	public void dispose() {
		super.dispose();
		url = null;
	}
	public boolean keyReleased(int keyCode){
		if(keyCode==Event.FIRE){
			triggerEvent(Event.URLLINK_CLICKED, this.url);
			return true;
		}
		return false;
	}
	public void paintElement(Graphics g) {
		// The font code is set on every paint so it follows changes in draw mode.
		if(getDrawMode()==1){
			setFontCode(RED_UNDERLINED);
		}else{
			setFontCode(BLACK_UNDERLINED);
		}
		super.paintElement(g);
	}
}
