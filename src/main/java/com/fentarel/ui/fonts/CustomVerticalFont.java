package com.fentarel.ui.fonts;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font whose image stacks 128 equal glyph cells vertically, one for each char code 0-127. A
 * glyph is drawn by clipping to its cell and shifting the image up.
 */
public class CustomVerticalFont 
{	
	/**
	 * Pixel width of each glyph, indexed by char code 0-127. Codes above 127 use entry 0.
	 */
	private final int[] charwidths = {9,9,9,9,9,9,9,9,9,9,9,
			9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,9,7,9,4,3,6,7,8,2,4,4,5,
			6,5,4,3,5,4,4,7,6,7,6,7,7,7,7,6,7,3,3,6,6,6,5,9,8,7,7,7,6,
			7,8,7,3,6,7,6,9,7,8,7,9,7,6,8,7,8,9,8,8,7,4,5,4,6,8,3,7,7,
			6,7,7,5,6,6,3,4,6,4,9,6,7,7,7,5,5,5,6,7,9,7,7,6,5,2,5,6,9};
	private final int baseline = 9;
	private int style, size, height, width;
	private Image image;
	private int clipX=0, clipY=0, clipWidth=0, clipHeight=0;
	
	/**
	 * Create a new font. Must point to an image on the system of 
	 * appropriate size. The style of the font will be based on the values
	 * of Font.STYLE_ and size on the values of Font.SIZE_ 
	 * @param inName
	 * @param inStyle
	 * @param inSize
	 * @return CustomVerticalFont
	 */
	public static CustomVerticalFont getFont(String inName, int inStyle, int inSize) 
	{
		Image image;
		
		try {
			image = Image.createImage(inName);
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IllegalArgumentException("Could not locate font: " + inName + " : " + t);
		}
		
		return new CustomVerticalFont(image, inStyle, inSize);
	}
	
	/**
	 * Create a new font from the given image, which must be of
	 * appropriate size. The style of the font will be based on the values
	 * of Font.STYLE_ and size on the values of Font.SIZE_ 
	 * @param image
	 * @param inStyle
	 * @param inSize
	 * @return CustomVerticalFont
	 */
	public static CustomVerticalFont getFont(Image image, int inStyle, int inSize) 
	{
		return new CustomVerticalFont(image, inStyle, inSize);
	}
	
	protected CustomVerticalFont(Image inImage, int inStyle, int inSize)
	{
		image = inImage;
		style = inStyle;
		size = inSize;
		
		try {
			// The image holds one column of 128 cells, so a 1536-pixel-high image gives height 12.
			// Integer division drops any leftover rows.
			height = image.getHeight() / 128;
			// charWidth reports this fixed value, not the per-character table entry.
			width = baseline;
		} catch (Throwable t){
			t.printStackTrace();
			throw new IllegalArgumentException("Specified font is invalid: " + t);
		}
	}
	
	public int charsWidth(char[] ch, int offset, int length) {
		int sum = 0;
		for(int i=0; i < length; i++) {
			// Codes above 127 have no cell and are measured as char 0, which matches how drawChars
			// draws them.
			if (ch[offset + i] > 127) {
				sum += charwidths[0];
			} else {
				sum += charwidths[ch[offset + i]];
			}
		}
		return sum;
	}
	
	public int charWidth(char ch) {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int stringWidth(String str) {
		return charsWidth(str.toCharArray(), 0, str.length());
	}
	
	public int substringWidth(String str, int offset, int len) {
		return charsWidth(str.toCharArray(), offset, len);
	}
	
	/**
	 * Returns the size of the font.
	 * @return int
	 */
	public int getSize() {
		return size;
	}
	
	/**
	 * Returns the style of the font.
	 * @return int
	 */
	public int getStyle() {
		return style;
	}
	
	/**
	 * Returns true if the font's style is bold.
	 * @return boolean
	 */
	public boolean isBold() {
		return ((style & Font.STYLE_BOLD)!=0);
	}
	
	/**
	 * Returns true if the font's style is italic.
	 * @return boolean
	 */
	public boolean isItalic() {
		return ((style & Font.STYLE_ITALIC)!=0);
	}
	
	/**
	 * Returns true if font's style is plain.
	 * @return boolean
	 */
	public boolean isPlain() {
		return (style == Font.STYLE_PLAIN);
	}
	
	/**
	 * Returns true if font's style is underlined.
	 * @return boolean
	 */
	public boolean isUnderlined() {
		return ((style & Font.STYLE_UNDERLINED)!=0);
	}
	
	public void drawChar(Graphics g, char character, int x, int y, int anchor) {
		if (character > 127) character = 0; // Bad character, as in drawChars.
		drawCharInternal(g, character, x, y, anchor);
	}
	
	/**
	 * Draw the characters at the specified X and Y location relative to the anchor.
	 * @param g
	 * @param data
	 * @param offset
	 * @param length
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, 
			int anchor) 
	{
		// Anchor offsets are applied once for the whole run, so a 40-pixel run anchored HCENTER
		// starts 20 pixels left of x. Each glyph is then drawn TOP|LEFT.
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= charsWidth(data, offset, length);	
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= charsWidth(data, offset, length) / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		}
		int actualAnchor = Graphics.TOP | Graphics.LEFT;
		for(int i=0; i < length; i++) {
			char c = data[offset+i];
			if (c > 127) c = 0; // Bad character.
			drawCharInternal(g, c, x, y, actualAnchor);
			// The pen advances by the table width of the glyph, not the fixed cell width.
			x += charwidths[c];
		}
	}
	
	private void drawCharInternal(Graphics g, char character, int x, int y, int anchor) {
		// Clips to this glyph's cell. The image is moved up by height*character so that the cell
		// lands at y.
		mergeClip(g, x, y, charwidths[character], height);
						
		g.drawImage(image, x, y - height * character, anchor);
		if ((style & Font.STYLE_BOLD)!=0) {
			g.drawImage(image, x, y - height * character, anchor);
		}
		
		// Leaves the Graphics color black after every glyph.
		g.setColor(0x00000000);
		if ((style & Font.STYLE_UNDERLINED)!=0) {
			// The underline sits two pixels below the baseline, at y+11, and spans the fixed
			// width.
			g.drawLine(x, y+baseline+2, x+width, y+baseline+2);
		}
		
		// Restores the clip saved by mergeClip. The two calls must run in pairs, because the saved
		// clip is kept in fields.
		resetClip(g);
	}

	public void drawString(Graphics g, String str, int x, int y, int anchor) {
		drawChars(g, str.toCharArray(), 0, str.length(), x, y, anchor);
	}
	
	public void drawSubstring(Graphics g, String str, int offset, int len, int x, int y, 
			int anchor) {
		drawChars(g, str.toCharArray(), offset, len, x, y, anchor);
	}
	
	/**
	 * Set the clip region of the passed graphics context to the intersection
	 * of the current clip region and the specified rectangle.
	 *
	 * @param g Graphics context to be modified.
	 * @param x Left point of rectangle to intersect.
	 * @param y Top point of rectangle to intersect.
	 * @param width Width of rectangle to intersect.
	 * @param height Height of rectangle to intersect.
	 */  
	protected void mergeClip(Graphics g, int x, int y, int width, int height) {
		
		//first get the current clip region
		clipX = g.getClipX();
		// These fields keep the caller's clip for resetClip, so nested or concurrent drawing with
		// the same font instance would overwrite them.
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		
		//next make up the values we want for our new clip region...
		int xw = x + width;
		int yh = y + height;
		int cxw = clipX + clipWidth;
		// A clip of (0,0,100,50) and a glyph at (95,10,9,12) give a clip of (95,10,5,12). A glyph
		// fully outside gets an empty clip and draws nothing.
		int cyh = clipY + clipHeight;
		
		//check for intersection and take the difference...
		if (!(x > cxw || xw < clipX || y > cyh || yh < clipY))
		{
			//set clipX to the latest x coordinate.
			if (clipX > x) x = clipX;
			//set clipY to the latest y coordinate.
			if (clipY > y) y = clipY;
			//set clip width to be the nearest edge (used later in processing).
			if (cxw < xw) width = cxw - x; else width = xw - x;
			//set clip height to be the nearest edge (used later in processing).
			if (cyh < yh) height = cyh - y; else height = yh - y;
			//finally merge the clip region.
			g.setClip(x, y, width, height);
		}
		else
		{
			//this is the same as not drawing anything (i.e. it should have been
			//previously culled).
			g.setClip(0,0,0,0);
		}
	}
	
	///////////////////////////////////////////////////////////////
	// private methods
	///////////////////////////////////////////////////////////////
	
	/**
	 * Re-set the dimensions of the clip region back to the previous
	 * members.
	 *
	 * @param g Graphics context to be modified.
	 */  
	private void resetClip(Graphics g)
	{
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
}
