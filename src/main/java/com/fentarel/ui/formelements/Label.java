/*
 * Draws a text string on a form in one of several bitmap fonts, optionally wrapped into lines,
 * centred, or on a filled background band. Size comes from the font unless setSize fixes it:
 * getWidth measures the whole string plus padding, and getHeight multiplies one padded line by
 * lineCount. The line split comes from Utils.splitIntoLines. setText, setSize and paintElement
 * redo it, the last whenever the width changes, but only once initialised is true. A font must be
 * present, from initialise or setFontCode, before getWidth or painting, since both read it
 * directly.
 */
package com.fentarel.ui.formelements;

import SelmeVel.util.Utils;

import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackBoldFont;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Displays a simple single or multi-line text string on a form.
 *
 */
public class Label extends FormElement {

    /**
     * Codes accepted by setFontCode; any other value leaves the current font in place.
     */
    public static final int BLACK = 0;
    public static final int BLACK_BOLD = 1;
    public static final int BLACK_UNDERLINED = 2;
    public static final int RED = 3;
    public static final int RED_BOLD = 4;
    public static final int RED_UNDERLINED = 5;
    public static final int GREY = 6;
    public static final int GREY_BOLD = 7;
    public static final int GREY_UNDERLINED = 8;
    private CustomVerticalFont font = null;
    private String text = "";
    /**
     * Padding added on both sides of the measured text width, and above and below each line in
     * getHeight.
     */
    private final int textPadding = 2;
    private int color = 0;
    private int anchor = Graphics.TOP | Graphics.LEFT;
    private boolean wrap = false;
    /**
     * -1 in width or height means that dimension is derived from the font and text; setSize stores
     * any other value as a fixed size.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Starts at 1 so a label that has not been split reports one line of height; each split
     * replaces it with the number of lines produced.
     */
    private int lineCount = 1;
    private Vector lines = null;
    /**
     * Width used for the last split; paintElement compares getWidth against it to detect a resize.
     */
    private int lastWidth = 0;
    // if the background color is non zero then draw its background at 100%
    // width and and height enough to fit in 2 lines of text.
    private int backgroundColor = 0;

    public Label(ScreenElement parent, String text) {
        super(parent, 0);
        this.text = text;
    }

    public Label(ScreenElement parent, int elementid, String text) {
        super(parent, elementid);
        this.text = text;
    }

    public Label(ScreenElement parent, String text, int backgroundColor) {
        super(parent, 0);
        this.text = text;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Resets the font to plain black, so a setFontCode call made before initialise is lost.
     */
    public synchronized void initialise() {
        font = CustomBlackFont.getFont();
        super.initialise();
    }

    public void dispose() {
        text = null;
        font = null;
        super.dispose();
    }

    public void setFontCode(int mode) {
        switch (mode) {
            case BLACK:
                font = CustomBlackFont.getFont();
                break;
            case BLACK_BOLD:
                font = CustomBlackBoldFont.getFont();
                break;
            case BLACK_UNDERLINED:
                font = CustomVerticalFont.getFont("/res/vfont.png", Font.STYLE_UNDERLINED, 0);
                break;
            case RED:
                font = CustomVerticalFont.getFont("/res/vfont_red.png", Font.STYLE_PLAIN, 0);
                break;
            case RED_BOLD:
                font = CustomVerticalFont.getFont("/res/vfont_red.png", Font.STYLE_BOLD, 0);
                break;
            case RED_UNDERLINED:
                font = CustomVerticalFont.getFont("/res/vfont_red.png", Font.STYLE_UNDERLINED, 0);
                break;
            case GREY:
                font = CustomVerticalFont.getFont(UIConstants.V_FONT_GREY, Font.STYLE_PLAIN, 0);
                break;
            case GREY_BOLD:
                font = CustomVerticalFont.getFont(UIConstants.V_FONT_GREY, Font.STYLE_BOLD, 0);
                break;
            case GREY_UNDERLINED:
                font = CustomVerticalFont.getFont(UIConstants.V_FONT_GREY, Font.STYLE_UNDERLINED, 0);
                break;
        }
    }

    /**
     * Checks in order: a background colour forces a fixed 240, stretching takes the parent width
     * minus xPosition on both sides, then an explicit width, else the measured text plus 4 pixels,
     * so a string 50 pixels wide gives 54.
     */
    public int getWidth() {
        if (backgroundColor != 0) {
            return 240;
        }
        if (stretchHorizontally) {
            return getParent().getWidth() - 2 * xPosition;
        }
        if (width == -1) {
            return font.stringWidth(text) + 2 * textPadding;
        } else {
            return width;
        }
    }

    public int getHeight() {
        // With font height 12 and two lines, the derived height is (12 + 4) * 2 = 32; once dispose
        // has cleared the font, the stored height, possibly -1, is returned instead.
        try {
            if (height == -1 && font != null) {
                return (font.getHeight() + textPadding * 2) * lineCount;
            } else {
                return height;
            }
        } catch (NullPointerException ex) {
        }
        return 10;
    }
    /**
     * Paints the element onto the graphic object.
     * @param g The graphics object.
     */
    synchronized protected void paintElement(Graphics g) {
        int yOffset = 0;
        if (backgroundColor != 0) {
            g.setColor(backgroundColor);
            // background height fits two lines of text
            int h = font.getHeight() * 2;
            g.fillRect(0, 0, 240, h);
        }
        // The anchor is recomputed on every paint from centerHorizontally, replacing anything set
        // through setAnchor.
        if (centerHorizontally) {
            anchor = Graphics.TOP | Graphics.HCENTER;
        } else {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        // lastWidth is updated even before initialisation, so a label painted early is split only
        // on a later width change or a setText or setSize call.
        if (getWidth() != lastWidth) {
            if (initialised) {
                lines = Utils.splitIntoLines(text, font, getWidth());
                lineCount = lines.size();
            }
            lastWidth = getWidth();
        }
        int xOffset = 0;
        if (centerHorizontally) {
            // With the HCENTER anchor, half the width puts the middle of the text at the centre of
            // the label.
            xOffset = getWidth() / 2;
        }
        // Wrapped drawing relies on lines from an earlier split; rows advance by the font height
        // plus textPadding.
        if (wrap) {
            for (int i = 0; i < lineCount; i++) {
                String line = (String) lines.elementAt(i);
                font.drawString(g, line, xOffset, yOffset, anchor);
                yOffset += font.getHeight() + textPadding;
            }
        } else {
            // Unwrapped text is drawn whole on one row at y = textPadding, ignoring lines.
            font.drawString(g, text, xOffset, textPadding, anchor);
        }
    }

    /**
     * Sets the colour of the text.
     * @param color The colour value.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Sets the anchor point of the text. This should be a combination of
     * the following values:
     * <li><tt>Graphics.LEFT</tt>
     * <li><tt>Graphics.RIGHT</tt>
     * <li><tt>Graphics.TOP</tt>
     * <li><tt>Graphics.BASELINE</tt>
     * <li><tt>Graphics.BOTTOM</tt>
     * @param anchor The anchor point.
     */
    public void setAnchor(int anchor) {
        // The value lasts only until the next paintElement, which resets the anchor.
        this.anchor = anchor;
    }

    /**
     * Sets the text.
     * @param text The text.
     */
    synchronized public void setText(String text) {
        // Re-splitting keeps lineCount, and so getHeight, in step with the new text; when no width
        // was set, getWidth also grows or shrinks with the text.
        this.text = text;
        if (initialised) {
            lines = Utils.splitIntoLines(text, font, getWidth());
            lineCount = lines.size();
        }
    }

    /**
     * Gets the text.
     * @return The text.
     */
    final public String getText() {
        return text;
    }

    public String toString() {
        return "Label: " + this.text;
    }

    synchronized public void setSize(int w, int h) {
        // Passing -1 for either dimension returns it to the derived size; ListBox uses this with h
        // = -1 for its empty label.
        width = w;
        height = h;
        if (initialised) {
            lines = Utils.splitIntoLines(text, font, getWidth());
            lineCount = lines.size();
        }
    }

    /**
     * Sets wrapping of multi-line text.
     * @param enable <tt>true</tt> to enable wrapping, otherwise <tt>false</tt>.
     */
    public void setWrap(boolean enable) {
        this.wrap = enable;
    }
}
