/*
 * Shows a scrollable help or welcome text, with a close button and, in welcome mode, a register
 * button. The text is looked up by tag in one of two resource files. initialise must run before
 * painting or key handling: it loads the fonts, wraps the text into lines of tokens through
 * splitText and getToken, and creates the buttons. paintElement draws the lines shifted by
 * firstLine, which the UP and DOWN keys change while updating the scrollbar. FIRE and the soft
 * keys are passed on to the highlighted button.
 */
package com.fentarel.ui.ribbon;

import SelmeVel.help.HelpSystem;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.fonts.CustomBlackBoldFont;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.formelements.Button;
import com.fentarel.ui.formelements.FormElement;
import com.fentarel.ui.formelements.Scrollbar;
import com.fentarel.ui.formelements.ScrollbarContainer;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class RibbonHelpForm
	extends
		FormElement
		implements
			ScrollbarContainer {
	
	/**
	 * Font of the token being drawn; paintElement switches it between defFont and boldFont per
	 * token, so after a paint it holds the last token's font.
	 */
	CustomVerticalFont font = null;
	CustomVerticalFont defFont = null;
	CustomVerticalFont boldFont = null;
	/**
	 * Wrapped text: each element is a Vector of StringToken making one display line.
	 */
	private Vector lines = new Vector();
	
	String helpText = "";
	/**
	 * Index of the line shown at the top; scrollUp and scrollDown keep it between 0 and
	 * lines.size() - visibleItemCount + 1.
	 */
	private int 	firstLine = 0;
	
	/**
	 * Width kept free at the right of each line, besides the scrollbar's, when wrapping.
	 */
	int arrowWidth = 10;
	Button closeButton = null;
	private boolean welcomeMode = false;
	Button registerButton = null; // only used in welcome mode
	/**
	 * Button that receives FIRE and is drawn highlighted: the close button, unless welcome mode
	 * highlights register first.
	 */
	FormElement highlightedElement = null;
	Scrollbar		scrollbar;
	int width = 0;
	int height = 0;
	/**
	 * Lines that fit in the text area; 10 until the first paint after initialise recomputes it.
	 */
	int visibleItemCount = 10;

	/**
	 * Creates an instance of RibbonHelpForm.
	 * 
	 * @param parent
	 */
	public RibbonHelpForm(ScreenElement parent, String tag, boolean welcomeMode) {

		super(parent, 0);

		// retrieve appropriate help text
		HelpSystem helpSystem;
		if (welcomeMode) {
			helpSystem = new HelpSystem("/res/welcome.txt");
		} else {
			helpSystem = new HelpSystem("/res/helpfile.txt");
		}

		helpText = helpSystem.getHelp(tag);

		this.welcomeMode = welcomeMode;

		// The scrollbar must exist before initialise, because splitText subtracts its width from
		// the wrap width.
		this.scrollbar = new Scrollbar(this);

	}

	public void initialise() {

		this.defFont = CustomBlackFont.getFont();
		this.boldFont = CustomBlackBoldFont.getFont();
		this.font = this.defFont;
		
		// Runs after the fonts are set, since splitText measures every token with font, here the
		// regular font.
		lines = splitText();

		int closeButtonID = Event.FORM_CLOSEHELP_BUTTON;
		if (welcomeMode) {
			closeButtonID = Event.REGISTER_CLOSE_BUTTON;
		}

		closeButton = new Button(this, closeButtonID, "", "Close");
		closeButton.initialise();
		
		highlightedElement = closeButton;
		
		// In welcome mode register sits at the bottom left and takes the highlight, and the close
		// button is rebuilt anchored from the bottom right.
		if (welcomeMode) {
			registerButton = new Button(this,Event.LOGIN_REGISTER_BUTTON, "", "Register");
			registerButton.initialise();
			registerButton.setPosition(2, registerButton.getHeight() +2);
			registerButton.setFromBottom(true);
			highlightedElement = registerButton;
			closeButton = new Button(this, closeButtonID,
					"", "Close");
			closeButton.initialise();
			closeButton.setPosition(closeButton.getWidth()+2, closeButton.getHeight());
			closeButton.setFromRight(true);
			closeButton.setFromBottom(true);
		}
		
		super.initialise();

	} //initialise

	public void dispose() {

		// widgets
		if (welcomeMode) {
			// registerButton is created only in welcome mode, so it is disposed only there.
			registerButton.dispose();
			registerButton = null;
		}
		closeButton.dispose();
		closeButton = null;

		// properties
		lines.removeAllElements();
		lines = null;
		font = null;
		defFont = null;
		boldFont = null;

		this.scrollbar.dispose();
		this.scrollbar = null;
		super.dispose();
		
	} //dispose
	
	public int getWidth() {
		
		// Width follows the parent; height comes from setSize and is 0 until it is called.
		return getParent().getWidth();
	}
	
	public int getHeight() {
		
		return this.height;
	}

	public void paintElement(Graphics g) {
		
		int closeButtonHeight = 0;
		
		if (this.initialised && lines != null) {
			
			if (welcomeMode) {
				closeButtonHeight = this.closeButton.getHeight();
			}
			
			// Rows that fit above the buttons: height 200, no button row and font height 12 give
			// (200 - 0 - 4) / 12 = 16.
			visibleItemCount = (getHeight() 
					- closeButtonHeight - 4) / font.getHeight();
		}

		int contentHeight = 0;
		
		try {

			int bodyStart = 0;

			int x = 3;
			int y = bodyStart;

			// Clipping to the text area keeps scrolled lines off the buttons and border.
			mergeClip(g, 0, 0, getWidth(), getHeight() - closeButtonHeight - 4);

			// Shifting up by getVerticalAdjustment scrolls the text; the matching translate after
			// the loop restores the origin for the buttons.
			g.translate(0, -getVerticalAdjustment());
			int lc = lines.size();
			
			for (int i = 0; i < lc; i++) {
				
				Vector line = (Vector) lines.elementAt(i);

				int wc = line.size();
				int xoffset = x;
				
				for (int e = 0; e < wc; e++) {
					
					StringToken token = (StringToken) line.elementAt(e);

					// Bold comes from each token's own flag, so a bold run can continue across
					// wrapped lines.
					if (token.bold) {						
						this.font = this.boldFont;						
					} else {
						this.font = this.defFont;
					}

					// Baseline anchoring draws glyphs above y, which is why getVerticalAdjustment
					// leaves one line of room at the top.
					font.drawString(g, token.text, xoffset, y, Graphics.LEFT | Graphics.BASELINE);
					xoffset += token.getWidth(this.font);
				}

				// The row advances by the height of the font of the last token drawn.
				y += font.getHeight();

				contentHeight += font.getHeight();

			} //outer loop

			g.translate(0, getVerticalAdjustment());
			
			resetClip(g);
		
		} catch (Exception E) {
			// A failure while drawing text is printed, and the buttons, border and scrollbar are
			// still painted.
			E.printStackTrace();
		}
		
		// The highlighted button is drawn highlighted only for this paint and reset afterwards.
		this.highlightedElement.setDrawMode(HIGHLIGHTED);
		
		// Buttons are painted only in welcome mode.
		if (welcomeMode) {
			this.registerButton.paint(g);
			closeButton.paint(g);
		}

		this.drawBorder(g);
		
		// The scrollbar appears only when the summed line heights exceed the form's height.
		if (contentHeight > getHeight()) {
			this.scrollbar.paint(g);
		}
		
		this.highlightedElement.setDrawMode(NORMAL);
	}//paintElement
	
	public void drawBorder(Graphics g) {
		
		int closeButtonHeight = 0;
		
		if (welcomeMode) {
			closeButtonHeight = closeButton.getHeight();
		}
		
		g.setColor(13816530);
		// The border matches the clipped text area and leaves the scrollbar's width outside it.
		g.drawRect(0, 0, getWidth() - this.scrollbar.getWidth(), getHeight() - closeButtonHeight - 4);
	}

	private int getVerticalAdjustment() {
		return (font.getHeight() * (firstLine - 1));
	}

	private void scrollUp() {		

		if (firstLine > 0) {
			
			firstLine--;
			// Progress is firstLine over the scroll range plus one: 30 lines with 16 visible give
			// 100 * 14 / 16 = 87 at firstLine 14.
			this.scrollbar.setVerticalProgress((100 * this.firstLine) / (lines.size() - visibleItemCount + 2));
			
		}
	}
	
	private void scrollDown() {

		// The largest firstLine reached, lines.size() - visibleItemCount + 1, puts the last line's
		// baseline on the bottom visible row.
		if (firstLine <= lines.size() - visibleItemCount) {
		
			firstLine++;
			this.scrollbar.setVerticalProgress((100 * this.firstLine) / (lines.size() - visibleItemCount + 2));
		}
		// At the last position the bar is pinned at 96: 30 lines with 16 visible give firstLine
		// 15, whose computed 100 * 15 / 16 = 93 is replaced.
		if (firstLine == lines.size() - visibleItemCount + 1)
			this.scrollbar.setVerticalProgress(100 - 4);
	}

	/**
	 * Only scrolling repeats: the Canvas game actions UP and DOWN.
	 */
	public boolean keyRepeated(int keyCode) {

		switch (keyCode) {
			case Canvas.UP :
				scrollUp();
				return true;
	
			case Canvas.DOWN :
				scrollDown();
				return true;
		}

		return false;
	}

	public boolean keyPressed(int keyCode) {

		switch (keyCode) {
		
			// The soft keys pick a button and press it through the FIRE branch; keyReleased finishes
			// the press. Outside welcome mode LEFTSOFTKEY is not handled.
			case Event.RIGHTSOFTKEY :
				this.highlightedElement = this.closeButton;
				keyPressed(Event.FIRE);
				return true;
			
			case Event.LEFTSOFTKEY :
				if (welcomeMode) {
					this.highlightedElement = registerButton; 
					keyPressed(Event.FIRE);
					return true;
				}
				break;
			
			case Event.FIRE:
				
				// The button sees FIRE on press; the release comes through keyReleased.
				this.highlightedElement.keyPressed(keyCode);
				return true;

			case Canvas.UP :				
				
				scrollUp();
				return true;

			case Canvas.LEFT :
				
				// LEFT and RIGHT move the highlight between the two welcome buttons; at either
				// end, or outside welcome mode, they fall through to false so the caller handles
				// them.
				if (welcomeMode && this.highlightedElement == this.closeButton) {
					
					this.highlightedElement = this.registerButton;
					return true;
				}
				
				break;
			
			case Canvas.RIGHT :
				
				if (welcomeMode && this.highlightedElement == this.registerButton) {
					
					this.highlightedElement = this.closeButton;
					System.out.println("gg");
					return true;
				}
				break;
			
			case Canvas.DOWN :
				
				scrollDown();
				return true;
			
			default:
				return false;
		}

		return false;
	}
	
	public boolean keyReleased(final int keyCode) {
		
		// A release of any of the three keys reaches the highlighted button as FIRE.
		if (keyCode == Event.FIRE || (keyCode == Event.LEFTSOFTKEY && welcomeMode)|| keyCode == Event.RIGHTSOFTKEY) {
			this.highlightedElement.keyReleased(Event.FIRE);
			
			System.out.println(this.toString() + ": keyReleased: " + keyCode);
			return true;
		}
				
		return false;
	}

	

	/// TEXT PARSING	

	private int index = 0;

	private Vector splitText() {

		// Resetting firstLine and the bold flag lets the text be split again from the top.
		firstLine = 0;
		bold = false;

		Vector newlines = new Vector();

		index = 0;

		Vector currentLineVector = new Vector();
		int currentLineWidth = 0;

		StringToken token = getToken();

		while (token != null) {

			// Empty tokens, from consecutive spaces, add no text, yet a separator space still
			// follows them when the line has width.
			if (token.text.length() == 0) {
			} else
				if (token.text.charAt(0) == '\n') {

					// A line break token closes the current line even when it is empty, so blank
					// lines in the text are kept.
					newlines.addElement(currentLineVector);
					currentLineVector = new Vector();
					currentLineWidth = 0;

				} else

					if (currentLineWidth + font.stringWidth(token.text) > getWidth() - arrowWidth - this.scrollbar.getWidth()) {
						
						// A token that would overflow starts a new line, but no empty line is
						// pushed when it is first on its line, so an over-wide word gets a line to
						// itself. Room 100, line at 90, word 20: 110 > 100 wraps.
						if (currentLineWidth != 0) {
							newlines.addElement(currentLineVector);
						}

						currentLineVector = new Vector();
						currentLineVector.addElement(token);
						
						currentLineWidth = token.getWidth(font);
					
					} else {
						
						currentLineVector.addElement(token);
						currentLineWidth += token.getWidth(font);
					} //else

			token = getToken();

			// Separator spaces go only inside a line: after a line break the width is 0, so the
			// next line starts without one, while lines can end with a trailing space.
			if (token != null && currentLineWidth > 0) {

				StringToken space = new StringToken(" ", false);
				currentLineVector.addElement(space);

				currentLineWidth += space.getWidth(font);
			}

		} //while

		// The final line is always added, even when empty.
		newlines.addElement(currentLineVector);
		
		return newlines;
	} //splitText

	/**
	 * One word and its bold flag; its width depends on the font passed in.
	 */
	class StringToken {
		
		public StringToken(String t, boolean b) {
			
			text = t;
			bold = b;
		}

		public int getWidth(CustomVerticalFont font) {

			return font.stringWidth(text);
		}

		public String text;
		public boolean bold;
	}

	/**
	 * Set when a token ended at a line break, so the next getToken call returns the '\n' token
	 * before reading on.
	 */
	boolean newline = false;
	boolean bold = false;

	// words wrapped in '*' are returned as bold tokens
	private StringToken getToken() {

		if (newline) {
			
			newline = false;
			// The line break token carries the current bold state; splitText looks only at its
			// first character.
			return new StringToken("\n", bold);
		}

		if (index >= helpText.length()) {
			
			return null;
		}

		int i = helpText.indexOf(' ', index);
		int j = helpText.indexOf("\n", index);

		// j is an absolute index, so 0 occurs only when helpText starts with a line break, which
		// becomes a single space token.
		if (j == 0) {

			index++;
			return new StringToken(" ", bold);
		} else
			if (j > 0 && (j < i || i < 0)) { // line break comes before the next space, or there is none
				// The token then ends at the line break, which index skips and the next call
				// returns.
				newline = true;
				i = j;
			}

		if (i < 0) { 			// the last portion of text

			String lastToken = helpText.substring(index);
			index = helpText.length();

			// A leading '*' turns bold on for this and later tokens; a trailing '*' turns it off
			// only after this token is built, so '*Two words*' makes both words bold.
			if (lastToken.length() > 0 && lastToken.charAt(0) == '*') {

				bold = true;
				lastToken = lastToken.substring(1, lastToken.length());
			}
			StringToken returnToken = new StringToken(lastToken, bold);

			if (lastToken.length() > 0 && lastToken.charAt(lastToken.length() - 1) == '*') {

				bold = false;
				returnToken.text = lastToken.substring(0, lastToken.length() - 1);

			}

			return returnToken;
		} else {
			String t = helpText.substring(index, i);
			// index moves past the separator, a space or line break, which is dropped.
			index = i + 1;

			if (t.length() > 0 && t.charAt(0) == '*') {

				bold = true;
				t = t.substring(1, t.length());
			}

			StringToken returnToken = new StringToken(t, bold);
			
			if (t.length() > 0 && t.charAt(t.length() - 1) == '*') {

				bold = false;
				returnToken.text = t.substring(0, t.length() - 1);
			}

			return returnToken;
		} //else
	} //getToken
	
	// STRING PARSING END ////////////////////////////////////////////////////
	
	public String toString() {
		return "RibbonHelpForm";
	}

	public int getContainerHeight() {
		if (welcomeMode && this.registerButton != null) {
			// In welcome mode the content area excludes the register button's height plus 5
			// pixels.
			return getHeight() - this.registerButton.getHeight() - 5;
		} else if (this.closeButton != null) {
			return getHeight();
		} else {
			return getHeight();
		}
	}

	public int getContainerWidth() {
		return getWidth();
	}

	public int getContainerX() {
		return 0;
	}

	public int getContainerY() {
		return 0;
	}

	public void setSize(final int width, final int height) {

		this.width = width;
		this.height = height;
	}
	
}
