package com.fentarel.ui.maps;

import SelmeVel.dto.FootprintPhoto;

import com.fentarel.ui.UIConstants;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomFont;
import com.fentarel.ui.fonts.CustomTinyFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.nutiteq.components.Label;
import com.nutiteq.components.Point;
import com.nutiteq.log.Log;
import com.nutiteq.utils.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Handles popup balloons for photos
 * @see com.fentarel.ui.maps.FriendBalloon
 * @see com.fentarel.ui.maps.FootprintBallon
 * @see com.fentarel.ui.maps.BreadCrumbBalloon
 */
public class PhotoBalloon implements Label {
	
	private final CustomVerticalFont nameFont = CustomBlackFont.getFont();
	private final int boxWidth;
        private final int boxHeight;
        private final FootprintPhoto photo;
        private final CustomFont tinyFont;
        private final Vector descriptionLines;
        private final String description;

        /**
         * Creates the PhotoBalloon
         * @param photo FootprintPhoto the photo to show details for
         */
        public PhotoBalloon( FootprintPhoto photo ) {
            this.photo = photo;
            tinyFont  = CustomTinyFont.getFont(UIConstants.SERIF_FONT);
            
            // A missing description gets fixed text, so the width, label and drawing always have a
            // string.
            if ( photo.description != null ) {
                description = photo.description;
            } else {
                description = "No photo description";
            }

            // Only the description is measured, since this balloon draws no name row; 16 pixels
            // are added as margin.
            int w = tinyFont.stringWidth( description ) + 16;

            // Keeps the box between 50 and 200 pixels wide. A measured 260 becomes 200, and a
            // measured 35 becomes 50.
            if ( w > 200 ) {
                    boxWidth = 200;
            } else if (w < 50) {
                    boxWidth = 50;
            } else {
                    boxWidth = w;
            }

            // Wraps only when the description is wider than the 200-pixel cap. Lines wrap at 195
            // pixels.
            if ( w > 200 ) {
                    descriptionLines = createLines(description, boxWidth-5);
            } else {
                    descriptionLines = null;
            }

            if ( descriptionLines != null ) {
                    // The wrapped height still adds the name font's height, even though no name is
                    // drawn.
                    boxHeight = nameFont.getHeight() + descriptionLines.size() * ( tinyFont.getHeight() + 2 ) + 14;
            } else {
                    // A single line needs one tiny-font row plus 13 pixels of padding.
                    boxHeight = tinyFont.getHeight() + 13;
            }
        }

	/* (non-Javadoc)
	 * @see com.nutiteq.components.Label#getLabel()
	 */
	public String getLabel() {
		// The description stands in as the label, because this balloon has no name.
		return description;
	}
        
        /**
         * Returns the photo being referenced by this balloon
         * @return
         */
        public final FootprintPhoto getFootprintPhoto() {
            return photo;
        }
	
	/* (non-Javadoc)
	 * @see com.nutiteq.components.Label#paint(javax.microedition.lcdui.Graphics, int, int, int, int)
	 */
	/**
	 * Draw the balloon
         * @param g
         * @param x
         * @param y
         * @param mapWidthInPixels
         * @param mapHeightInPixels
	 */
	public void paint(Graphics g, int x, int y, int mapWidthInPixels, int mapHeightInPixels) {
		// The box is centred across the map; only the pointer is drawn at x.
		int boxX = ( mapWidthInPixels - boxWidth ) / 2;
		// Keeps the box bottom 12 pixels above y for the pointer. The box is pinned at the top
		// edge instead of going above it.
		int boxY = ( y - 12 - boxHeight ) > 0 ? (y - 12 - boxHeight ) : 0 ;
		// Orange fill first, then white inset 2 pixels, leaving an orange frame.
		g.setColor(0xFF7400);
		g.fillTriangle(x, y, x - 5, y - 12, x + 5, y - 12);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor( 0xFFFFFF );
		// The white triangle is raised 4 pixels and overlaps the box, removing the frame at the
		// join.
		g.fillTriangle(x, y - 4, x - 5, y - 16, x + 5, y - 16);
		g.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
		g.setColor( 0x000000 ); //BLACK

                    if (descriptionLines == null) {
                            // Text starts 8 pixels below the box top, because there is no name row
                            // above it.
                            tinyFont.drawString(g, description, boxX + (boxWidth / 2) , boxY + 8 , Graphics.TOP
                                            | Graphics.HCENTER);
                    } else {
                            int lineCount = descriptionLines.size();
                            int yOffset = boxY + 8;
                            for (int i = 0; i < lineCount; i++) {
                                    String line = (String) descriptionLines.elementAt(i);
                                    tinyFont.drawString(g, line, boxX + (boxWidth / 2) + 2, yOffset, Graphics.TOP
                                                    | Graphics.HCENTER);
                                    yOffset += tinyFont.getHeight() + 2;
                            }
                    }
	}
	
	/* (non-Javadoc)
	 * @see com.nutiteq.components.Label#pointOnLabel(int, int, int, int, int, int)
	 */
	/**
	 * 
	 * @param x
	 * @param y
	 * @param mapWidthInPixels
	 * @param mapHeightInPixels
	 * @param touchX
	 * @param touchY
	 * @return boolean should be the touch within the balloon
	 */
	public boolean pointOnLabel(int x, int y, int mapWidthInPixels, int mapHeightInPixels, int touchX, int touchY) {
		// The hit box is the box as paint draws it: centred across the map, its bottom 12 pixels
		// above y, with the top clamped to 0.
		int boxX = ( mapWidthInPixels - boxWidth ) / 2;
		int boxY = (y - 12 - boxHeight) > 0 ? ( y - 12  - boxHeight) : 0;
		return Utils.rectanglesIntersect(boxX, boxY,boxWidth, boxHeight,touchX, touchY, 1, 1);
	}
	
	/* (non-Javadoc)
	 * @see com.nutiteq.components.Label#labelClicked(int, int, int, int, int, int)
	 */
	public void labelClicked(int x, int y, int mapWidthInPixels, int mapHeightInPixels, int touchX, int touchY) {
		// A click only writes a debug log entry.
		Log.debug("Balloon clicked");
	}
	
	/* (non-Javadoc)
	 * @see com.nutiteq.components.Label#getViewUpdate(int, int, int, int)
	 */
	public Point getViewUpdate(int x, int y, int mapWidthInPixels, int mapHeightInPixels) {
    	return new Point(0, 0);
	}
	
	/**
	 * split text into lines that fit within the given pixel width
	 *
	 * @param s the string to be split
	 * @param length width in pixels to chop the line at
	 * @return Vector containing strings split by length.
	 */
	private Vector createLines(String s, int length) {

		Vector v = new Vector();
		String[] words = Utils.split(s, " ");

		int wordindex = 0;
		int lineCount = 0;
                int lw =0;

		while (wordindex < words.length) {
			String line = "";
			boolean endline = false;
			while (!endline) {
				// Measures before adding the word, with the line's trailing space counted as the
				// separator.
				lw = tinyFont.stringWidth(line+ words[wordindex]);
				// a word too wide for any line still gets a line of its own
				if (lw < length || line.length() == 0) {
					line += words[wordindex++] + " ";
				}
				// Closes the line when the word did not fit or no words remain. The unplaced word
				// starts the next line.
				if (!((lw < length) && (wordindex < words.length))) {
					endline = true;
					lineCount++;
					v.addElement(line);
					line = "";
				}
			}
		}
		return v;
	}
}
