package com.fentarel.ui.maps;

import SelmeVel.footprint.FootprintEntry;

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
 * Handles popup balloons for footprints
 * @see com.fentarel.ui.maps.FriendBalloon
 * @see com.fentarel.ui.maps.PhotoBalloon
 * @see com.fentarel.ui.maps.BreadCrumbBalloon
 */
public class FootprintBallon implements Label {

    private final CustomVerticalFont nameFont = CustomBlackFont.getFont();
    private final int boxWidth;
    private final int boxHeight;
    private final FootprintEntry footprint;
    private final CustomFont tinyFont;
    private final Vector userNameLines;

    /**
     * <p>
     * Creates a Balloon for the footprint passed to it
     * </p>
     *
     * @param footprint FootprintEntry to draw the balloon for
     */
    public FootprintBallon(FootprintEntry footprint) {
        this.footprint = footprint;
        tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);

        // Measures the name and the user name, plus 16 pixels of margin. For example, 80 and 150
        // give 166.
        int w = Math.max(nameFont.stringWidth(footprint.name), tinyFont.stringWidth(footprint.userName)) + 16;

        // Keeps the box between 50 and 200 pixels wide. A measured 240 becomes 200, and a measured
        // 20 becomes 50.
        if (w > 200) {
            boxWidth = 200;
        } else if (w < 50) {
            boxWidth = 50;
        } else {
            boxWidth = w;
        }

        // Wraps only the user name, and only when the measured width is over 200. Lines wrap 7
        // pixels inside the box, at 193 pixels.
        if (w > 200) {
            userNameLines = createLines(footprint.userName, boxWidth - 7);
        } else {
            userNameLines = null;
        }

        if (userNameLines != null) {
            // Height stacks the name row, the user-name rows and 14 pixels of padding. Without
            // wrapping, one user-name row is counted.
            boxHeight = nameFont.getHeight() + userNameLines.size() * (tinyFont.getHeight() + 2) + 14;
        } else {
            boxHeight = nameFont.getHeight() + tinyFont.getHeight() + 14;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#getLabel()
     */
    public String getLabel() {
        return footprint.name;
    }

    /**
     *
     * @return The footprint this balloon is referencing
     */
    public final FootprintEntry getFootprintEntry() {
        return footprint;
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#paint(javax.microedition.lcdui.Graphics, int, int, int, int)
     */
    /**
     * <p>
     * Paints the balloon for the footprint, and places its name at the top of the balloon and its user name at the bottom
     * </p>
     *
     * @param g
     * @param x
     * @param y
     * @param mapWidthInPixels
     * @param mapHeightInPixels
     */
    public void paint(Graphics g, int x, int y, int mapWidthInPixels, int mapHeightInPixels) {
        // The box is centred across the map whatever x is; only the pointer tracks the marker.
        int boxX = (mapWidthInPixels - boxWidth) / 2;
        // The box bottom sits 12 pixels above y, where the pointer's base is. The box is pinned to
        // the top edge rather than going above it.
        int boxY = (y - 12 - boxHeight) > 0 ? (y - 12 - boxHeight) : 0;
        // Orange first, then white inset by 2 pixels, leaving an orange border and orange pointer
        // edges.
        g.setColor(0xFF7400);
        g.fillTriangle(x, y, x - 5, y - 12, x + 5, y - 12);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0xFFFFFF);
        // The white pointer copy is 4 pixels higher and overlaps the box, removing the border
        // where the pointer joins.
        g.fillTriangle(x, y - 4, x - 5, y - 16, x + 5, y - 16);
        g.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
        g.setColor(0x000000); //BLACK
        nameFont.drawString(g, footprint.name, boxX + (boxWidth / 2), boxY + 6, Graphics.TOP | Graphics.HCENTER);

        if (userNameLines == null) {
            tinyFont.drawString(g, footprint.userName, boxX + (boxWidth / 2), boxY + 8 + nameFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        } else {
            int lineCount = userNameLines.size();
            int yOffset = boxY + 8 + nameFont.getHeight();
            for (int i = 0; i < lineCount; i++) {
                String line = (String) userNameLines.elementAt(i);
                tinyFont.drawString(g, line, boxX + (boxWidth / 2) + 2, yOffset, Graphics.TOP | Graphics.HCENTER);
                yOffset += tinyFont.getHeight() + 2;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#pointOnLabel(int, int, int, int, int, int)
     */
    public boolean pointOnLabel(int x, int y, int mapWidthInPixels, int mapHeightInPixels, int touchX, int touchY) {
        // The hit box is the box as paint draws it: centred across the map, its bottom 12 pixels
        // above y, with the top clamped at 0.
        int boxX = (mapWidthInPixels - boxWidth) / 2;
        int boxY = (y - 12 - boxHeight) > 0 ? (y - 12 - boxHeight) : 0;
        return Utils.rectanglesIntersect(boxX, boxY, boxWidth, boxHeight, touchX, touchY, 1, 1);
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#labelClicked(int, int, int, int, int, int)
     */
    public void labelClicked(int x, int y, int mapWidthInPixels, int mapHeightInPixels, int touchX, int touchY) {
        // A click only logs at debug level.
        Log.debug("Balloon clicked");
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#getViewUpdate(int, int, int, int)
     */
    public com.nutiteq.components.Point getViewUpdate(int x, int y, int mapWidthInPixels, int mapHeightInPixels) {
        return new com.nutiteq.components.Point(0, 0);
    }

    /**
     * split text into lines that fit within the given pixel width
     *
     *
     * @param s the main string to be splittted
     * @param length width in pixels to chop the line at
     * @return Vector containing strings split by length.
     */
    private Vector createLines(String s, int length) {
        Vector v = new Vector();
        String[] words = Utils.split(s, " ");
        int wordindex = 0;
        int lineCount = 0;
        int lw = 0;
        while (wordindex < words.length) {
            String line = "";
            boolean endline = false;
            while (!endline) {
                // Measures before appending, with the current line's trailing space acting as the
                // separator.
                lw = tinyFont.stringWidth(line + words[wordindex]);
                // a word too wide for any line still gets a line of its own
                if (lw < length || line.length() == 0) {
                    line += words[wordindex++] + " ";
                }
                // The line closes when the word was too wide or the words ran out. A rejected word
                // opens the next line.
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
