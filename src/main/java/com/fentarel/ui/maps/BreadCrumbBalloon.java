package com.fentarel.ui.maps;

import SelmeVel.dto.BreadCrumb;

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
 * Handles popup balloons for breadcrumbs
 * @see com.fentarel.ui.maps.FriendBalloon
 * @see com.fentarel.ui.maps.FootprintBallon
 * @see com.fentarel.ui.maps.PhotoBalloon
 */
public class BreadCrumbBalloon implements Label {

    private final CustomVerticalFont nameFont = CustomBlackFont.getFont();
    private final int boxWidth;
    private final int boxHeight;
    private final BreadCrumb breadcrumb;
    private final CustomFont tinyFont;
    /**
     * Holds the wrapped description lines, or null when the text fits on one line. paint checks
     * for null to decide between one line and many.
     */
    private final Vector descriptionLines;

    /**
     * accepts a breadcrumb and creates a pop up box with its details,
     *
     * @param breadcrumb BreadCrumb to create the pop up for
     */
    public BreadCrumbBalloon(BreadCrumb breadcrumb) {
        this.breadcrumb = breadcrumb;
        tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);

        // Takes the wider of the name and the description, plus 16 pixels of margin. For example,
        // a 120-pixel name and a 90-pixel description give 136.
        int w = Math.max(nameFont.stringWidth(breadcrumb.name), tinyFont.stringWidth(breadcrumb.description)) + 16;

        System.out.println("BreadcrumbBalloon: text width: " + w);
        // Keeps the box between 50 and 200 pixels wide. A measured 266 becomes 200, and a measured
        // 30 becomes 50.
        if (w > 200) {
            boxWidth = 200;
        } else if (w < 50) {
            boxWidth = 50;
        } else {
            boxWidth = w;
        }

        // Wraps only when the measured width is over the 200-pixel cap. Lines wrap 5 pixels inside
        // the box, at 195 pixels.
        if (w > 200) {
            descriptionLines = createLines(breadcrumb.description, boxWidth - 5);
        } else {
            descriptionLines = null;
        }

        if (descriptionLines != null) {
            // Height stacks the name row, the description rows and 14 pixels of padding. Without
            // wrapping, one description row is counted.
            boxHeight = nameFont.getHeight() + descriptionLines.size() * (tinyFont.getHeight() + 2) + 14;
        } else {
            boxHeight = nameFont.getHeight() + tinyFont.getHeight() + 14;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#getLabel()
     */
    public String getLabel() {
        return breadcrumb.name;
    }

    /**
     * Return the breadcrumb associated with this Balloon
     * @return
     */
    public final BreadCrumb getBreadCrumb() {
        return breadcrumb;
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#paint(javax.microedition.lcdui.Graphics, int, int, int, int)
     */
    public void paint(Graphics g, int x, int y, int mapWidthInPixels, int mapHeightInPixels) {
        // The box is centred across the map, not over x; only the pointer follows the marker.
        int boxX = (mapWidthInPixels - boxWidth) / 2;
        // Places the box bottom 12 pixels above the point, the height of the pointer. If that
        // would go above the map, the box is pinned to the top edge.
        int boxY = (y - 12 - boxHeight) > 0 ? (y - 12 - boxHeight) : 0;
        // Orange is drawn first and white over it, so only a 2-pixel border and the pointer's
        // edges stay orange.
        g.setColor(0xFF7400);
        g.fillTriangle(x, y, x - 5, y - 12, x + 5, y - 12);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0xFFFFFF);
        // The white triangle is the pointer shifted up 4 pixels. It reaches into the box and
        // erases the border where the two meet.
        g.fillTriangle(x, y - 4, x - 5, y - 16, x + 5, y - 16);
        g.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
        g.setColor(0x000000); //BLACK

        nameFont.drawString(g, breadcrumb.name, boxX + (boxWidth / 2), boxY + 6, Graphics.TOP | Graphics.HCENTER);

        if (descriptionLines == null) {
            tinyFont.drawString(g, breadcrumb.description, boxX + (boxWidth / 2), boxY + 8 + nameFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        } else {
            int lineCount = descriptionLines.size();
            int yOffset = boxY + 8 + nameFont.getHeight();
            for (int i = 0; i < lineCount; i++) {
                String line = (String) descriptionLines.elementAt(i);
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
        // above y, with the top pinned at 0.
        int boxX = (mapWidthInPixels - boxWidth) / 2;
        int boxY = (y - 12 - boxHeight) > 0 ? (y - 12 - boxHeight) : 0;
        return Utils.rectanglesIntersect(boxX, boxY, boxWidth, boxHeight, touchX, touchY, 1, 1);
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#labelClicked(int, int, int, int, int, int)
     */
    public void labelClicked(int x, int y, int mapWidthInPixels, int mapHeightInPixels, int touchX, int touchY) {
        // A click only writes a debug log entry.
        Log.debug("Balloon clicked");
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#getViewUpdate(int, int, int, int)
     */
    public Point getViewUpdate(int x, int y, int mapWidthInPixels, int mapHeightInPixels) {
        return new Point(0, 0);
    }

    /**
     * split text into lines that fit within the given pixel width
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
                // Measures the line with the next word before adding it. The line's trailing space
                // counts as the gap between words.
                lw = tinyFont.stringWidth(line + words[wordindex]);
                // a word too wide for any line still gets a line of its own
                if (lw < length || line.length() == 0) {
                    line += words[wordindex++] + " ";
                }
                // Ends the line when the word did not fit or no words remain. A word that did not
                // fit stays for the next line.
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
