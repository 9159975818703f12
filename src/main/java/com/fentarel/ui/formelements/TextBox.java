/*
 * Single-line text entry field for keypad phones and QWERTY devices. A typed character is held as
 * a pending character at the cursor until another key, a timeout, a cursor move or submit commits
 * it into text. keyPressed changes text, the cursor and the pending character, and paintElement
 * reads the same state to draw text, cursor and border. A timer started in initialise blinks the
 * cursor until dispose cancels it, so initialise must run before dispose.
 */
package com.fentarel.ui.formelements;

import SelmeVel.Settings;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextBox extends FormElement {
	private CustomVerticalFont font;
	private CustomVerticalFont greyFont;
	private String text = "";
	private String helptext = "";
	private boolean multiline = false;
	private int width=0;
	private int height=0;
	/**
	 * Character being composed at the cursor but not yet part of text; (char)0 means none is
	 * pending.
	 */
	private char lastChar = (char)0;
	/**
	 * The same digit pressed again within this many milliseconds cycles to the next letter instead
	 * of starting a new character.
	 */
	private int charTimeOut = 700; //  msec
	private int lastKeyPressed = 0;
	private long lastTimePressed = 0;
	private int cursorLocationX = 0;
	private int cursorLocationY = 0;
	boolean showCursor = true;
	private boolean passwordMode = false;
	/**
	 * Multitap letters indexed by digit key, so index 2 holds the letters of key '2' followed by
	 * the digit itself.
	 */
	private String[] charmap = {" 0",".,?!1@'-_():;&/%*#+<=>\"$£§¥¤¡¿","abc2","def3","ghi4","jkl5","mno6","pqrs7","tuv8","wxyz9"};
	private String[] capscharmap = {" 0",".,?!1@'-_():;&/%*#+<=>\"$£§¥¤¡¿","ABC2","DEF3","GHI4","JKL5","MNO6","PQRS7","TUV8","WXYZ9"};
	int charmapIndex=0;
	/**
	 * The pound key switches this between charmap and capscharmap.
	 */
	private String[] currentCharmap = charmap;
	Timer cursorTimer = null;

	public TextBox(ScreenElement parent, int elementid) {
		super(parent, elementid);
	}
	public void initialise() {
		// Fonts are loaded here, not in the constructor, so getHeight and painting need initialise
		// to have run.
		font = CustomBlackFont.getFont();
		greyFont = CustomVerticalFont.getFont(UIConstants.V_FONT_GREY,0,0);
		super.initialise();
		cursorTimer = new Timer();
		// Blinks the cursor every 500 ms by flipping showCursor and repainting.
		cursorTimer.schedule(new TimerTask() {

			public void run(){
				showCursor = !showCursor;
				repaint();
			}}, 0, 500);
	}
	public void dispose() {
		font = null;
		text = null;
		// cursorTimer is only created in initialise, so dispose relies on initialise having run.
		cursorTimer.cancel();
		cursorTimer=null;
		super.dispose();
	}
	public void setHelpText(String text){
		this.helptext = text;
	}
	synchronized public void setText(String text) {
		if (text == null)
			text = "";

		this.text = text;
		// The cursor goes to the end of the new text.
		cursorLocationX=text.length();
		cursorLocationY=0;
	}
	public String getText() {
		return text;
	}
	public int getWidth() {
		if(stretchHorizontally)
		return this.getParent().getWidth() - (2*this.xPosition);
		return width;
	}
	public int getHeight() {
		if (!multiline)
			return font.getHeight() +5;
		else
			return height;
	}
	public void setSize(int w, int h) {
		width = w;
		height = h;
	}
	synchronized public void paintElement(Graphics g) {
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		int xstep=0;
		int ystep=0;
		
		String substring = text.substring(0, cursorLocationX);
		int stringWidth = font.stringWidth(substring);
		
		// Scrolls so the text before the cursor stays visible with 20 pixels spare; e.g. a
		// 100-wide box with 90 pixels of text before the cursor gives overflow 10 and shifts
		// drawing 10 pixels left. Overflows of 4 or less are not scrolled.
		int overflow = stringWidth - (getWidth() -20);
		if(overflow > 4){
			xstep = overflow;
		}

		g.translate(-xstep,-ystep);
		paintText(g);
		paintCursor(g);
		// Undo the shift so the border is drawn unscrolled.
		g.translate(xstep, ystep);
		paintBorder(g);
	}
	private void paintText(Graphics g) {
		g.setColor(0x00000000);

		// Only single-line mode draws any text.
		if (!multiline) {
			int x = 4;
			int y = 3;

			String firstpart = text.substring(0, cursorLocationX);
			String secondpart = text.substring(cursorLocationX, text.length());

			String fullstring = firstpart;
			if(passwordMode){
				fullstring = "";
				for(int i=0;i<firstpart.length();i++)
					fullstring+="*";
			}

			// The pending character is drawn at the cursor in clear, even in password mode.
			if(lastChar != (char)0){
				fullstring += lastChar;
			}

			if(passwordMode){
				for(int i=0;i<secondpart.length();i++)
					fullstring+="*";
			}else{
				fullstring+=secondpart;
			}
			if (fullstring.length() > 0){
				font.drawString(g, fullstring, x, y, Graphics.LEFT | Graphics.TOP);
			}else if(helptext.length() > 0 && getDrawMode()==0){
				g.setColor(0x00ADADAD);
				greyFont.drawString(g, helptext, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	private void paintCursor(Graphics g){
		// The cursor is drawn only in draw mode 1, on the blink phase, just after the text before
		// it and any pending character.
		if(showCursor && getDrawMode()==1){
			g.setColor(0x00000000);
			String firstpart = text.substring(0, cursorLocationX);
			String fullstring = firstpart;
			if(passwordMode){
				fullstring = "";
				for(int i=0;i<firstpart.length();i++)
					fullstring+="*";
			}

			if(lastChar != (char)0){
				fullstring += lastChar;
			}
			int x=4;
			x+=font.stringWidth(fullstring);
			g.drawLine(x,2, x, 2+font.getHeight());
		}
	}


	public void paintBorder(Graphics g) {
		// Draw mode 1 adds an inner highlight rectangle; otherwise only the outer border is drawn,
		// in grey.
		if (getDrawMode() == 1) {
			g.setColor(0x00FF7400);
			g.drawRect(1, 1, getWidth()-3, getHeight()-3);
		} else {
			g.setColor(0x00D2D2D2);
		}
		g.drawRect(0, 0, getWidth()-1, getHeight()-1);
	}

	public boolean keyPressed(int keyCode) {
		long timeNow = System.currentTimeMillis();

		switch(keyCode){
		case -8:
		case 8:
		case 16:
			// delete the pending character, or the one before the cursor
			if(lastChar !=(char)0){
				// The pending character is dropped without changing the committed text.
				String firstpart = text.substring(0, cursorLocationX);
				String secondpart = text.substring(cursorLocationX,text.length());
				text = firstpart + secondpart;
				lastChar = (char)0;
			}else{
				// At position 0 there is nothing before the cursor to remove.
				if(cursorLocationX>0){
					String secondpart = text.substring(cursorLocationX,text.length());
					cursorLocationX--;
					String firstpart = text.substring(0, cursorLocationX);
					text = firstpart + secondpart;
				}
			}
			repaint();
			// Resetting lastKeyPressed makes the next digit start a fresh character rather than
			// cycle.
			lastKeyPressed = 0;
			return true;
		// Moves left; a pending character is instead committed at the cursor without moving it,
		// leaving the cursor just before that character.
		case 2:
			lastKeyPressed = 0;
			if(lastChar != (char)0){
				String firstpart = text.substring(0, cursorLocationX);
				String secondpart = text.substring(cursorLocationX,text.length());
				text = firstpart + lastChar + secondpart;
				lastChar = (char)0;
			}else{
				cursorLocationX--;
				if(cursorLocationX<0){
					cursorLocationX=0;
					// Returns false at the start so the key is reported as unhandled.
					return false;
				}
			}
			repaint();
			return true;
		// Moves right; a pending character is committed and stepped over before the extra step,
		// e.g. text "ab", cursor 2, pending 'c' gives "abc" and cursor 4, clamped to 3 with false
		// returned.
		case 5:
			lastKeyPressed = 0;
			if(lastChar != (char)0){
				String firstpart = text.substring(0, cursorLocationX);
				String secondpart = text.substring(cursorLocationX, text.length());
				text = firstpart + lastChar + secondpart;
				lastChar = (char)0;
				cursorLocationX++;
			}
			cursorLocationX++;
			if(cursorLocationX>text.length()){
				cursorLocationX=text.length();
				return false;
			}
			repaint();
			return true;
		// Any pending character is committed before TEXTBOX_SUBMIT so listeners get the full text.
		case Event.FIRE:
			lastKeyPressed = 0;
			if(lastChar != (char)0){
				String firstpart = text.substring(0, cursorLocationX);
				String secondpart = text.substring(cursorLocationX, text.length());
				text = firstpart + lastChar + secondpart;
				cursorLocationX++;
				lastChar = (char)0;
				repaint();
			}
			triggerEvent(Event.TEXTBOX_SUBMIT, this);
			return true;

		default:
			
			boolean pound = false;
			if (!Settings.isQwerty()) {
				// Digits '0' to '9' on non-QWERTY devices use multitap.
				if ( (keyCode > '/') && (keyCode < ':')) {
					int i = (keyCode - '0');
					if ( (lastKeyPressed == keyCode)) {
						// The same key after the timeout commits the pending character and starts
						// again at the key's first letter.
						if ( (timeNow - lastTimePressed) > charTimeOut) { 
							charmapIndex = 0;
							String firstpart = text.substring(0, cursorLocationX);
							String secondpart = text.substring(cursorLocationX, text.length());
							text = firstpart + lastChar + secondpart;
							lastChar = currentCharmap[i].charAt(charmapIndex);
							cursorLocationX++;
						} else {
							// Quick repeats cycle through the key's letters and wrap; pressing '2'
							// four times quickly gives a, b, c, then '2', and a fifth press gives
							// 'a' again.
							charmapIndex++;
							charmapIndex = charmapIndex % currentCharmap[i].length();
							lastChar = currentCharmap[i].charAt(charmapIndex);
						}
					} else {
						// A different digit commits any pending character first.
						if (lastChar != (char) 0) {
							String firstpart = text.substring(0, cursorLocationX);
							String secondpart = text.substring(cursorLocationX,text.length());
							text = firstpart + lastChar + secondpart;
							cursorLocationX++;
						}
						charmapIndex = 0;
						lastChar = currentCharmap[i].charAt(charmapIndex);
					}
					lastKeyPressed = keyCode;
					lastTimePressed = timeNow;
					repaint();
					return true;
				} else if (keyCode == Canvas.KEY_POUND) { 
					// Pound toggles lower and upper case letters and is not entered as text.
					if (currentCharmap == charmap) {
						currentCharmap = capscharmap;
					} else {
						currentCharmap = charmap;
					}
					lastKeyPressed = 0;
					pound = true;
				} else {
					lastKeyPressed = 0;
				}
			}
			if (!pound) {	// pound key just changes the underlying charmap - the rest is up to the charmap display...
				// Printable ASCII from space up to '}' becomes the new pending character,
				// committing any previous one.
				if (keyCode >= 32 && keyCode < 126) {
					if (lastChar != (char) 0) {
						String firstpart = text.substring(0, cursorLocationX);
						String secondpart = text.substring(cursorLocationX,text.length());
						text = firstpart + lastChar + secondpart;
						cursorLocationX++;
					}
					charmapIndex = 0;
					lastChar = (char) keyCode;
					lastKeyPressed = keyCode;
					lastTimePressed = timeNow;
					repaint();
					return true;
				}
			}

			// Any other key commits the pending character and is passed on unhandled.
			if(lastChar != (char)0){
				String firstpart = text.substring(0, cursorLocationX);
				String secondpart = text.substring(cursorLocationX, text.length());
				text = firstpart + lastChar + secondpart;
				cursorLocationX++;
				lastChar = (char)0;
				repaint();
			}
			return false;
		}
	}
	public void setPasswordMode(boolean enable){
		passwordMode = enable;
	}
	public String toString() {
		return "TextBox: " + text;
	}
}
