package com.fentarel.ui.maps;

import SelmeVel.dto.Friend;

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
 * Balloon representation for Friend marker on Map
 * @see com.fentarel.ui.maps.FootprintBallon
 * @see com.fentarel.ui.maps.PhotoBalloon
 * @see com.fentarel.ui.maps.BreadCrumbBalloon
 */
public class FriendBalloon implements Label {

    private final CustomVerticalFont nameFont = CustomBlackFont.getFont();
    private final int boxWidth;
    private final int boxHeight;
    private final Friend friend;
    private final CustomFont tinyFont;
    private final Vector statusLines;
    private String friendStatus = "";

    /**
     * accepts a friend and creates a pop up box with their details,
     *
     * @param friend Friend to create the pop up for
     */
    public FriendBalloon(Friend friend) {
        this.friend = friend;
        tinyFont = CustomTinyFont.getFont(UIConstants.SERIF_FONT);

        // A null status becomes empty text, so the measuring and drawing code below never sees
        // null.
        if (friend.status != null) {
            friendStatus = friend.status;
        }

        // Measures the full name and the status, plus 16 pixels of margin. For example, 100 and 60
        // give 116.
        int w = Math.max(nameFont.stringWidth(friend.fullname), tinyFont.stringWidth(friendStatus)) + 16;

        // Keeps the box between 50 and 200 pixels wide. A measured 310 becomes 200, and a measured
        // 40 becomes 50.
        if (w > 200) {
            boxWidth = 200;
        } else if (w < 50) {
            boxWidth = 50;
        } else {
            boxWidth = w;
        }

        // Wraps the status only when the measured width is over 200. Lines wrap 5 pixels inside
        // the box, at 195 pixels.
        if (w > 200) {
            statusLines = createLines(friendStatus, boxWidth - 5);
        } else {
            statusLines = null;
        }

        if (statusLines != null) {
            // Height stacks the name row, the status rows and 14 pixels of padding. Without
            // wrapping, one status row is counted.
            boxHeight = nameFont.getHeight() + statusLines.size() * (tinyFont.getHeight() + 2) + 14;
        } else {
            boxHeight = nameFont.getHeight() + tinyFont.getHeight() + 14;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#getLabel()
     */
    public String getLabel() {
        return friend.fullname;
    }

    /**
     * Returns the friend this balloon represents
     * @return
     */
    public final Friend getFriend() {
        return friend;
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#paint(javax.microedition.lcdui.Graphics, int, int, int, int)
     */
    /**
     * draws the text for the friend to the specified coordinates
     * @param g
     * @param x
     * @param y
     * @param mapWidthInPixels
     * @param mapHeightInPixels
     */
    public void paint(Graphics g, int x, int y, int mapWidthInPixels, int mapHeightInPixels) {
        // The box is centred across the map; only the pointer is drawn at x.
        int boxX = (mapWidthInPixels - boxWidth) / 2;
        // Places the box bottom 12 pixels above y to leave room for the pointer. If that would be
        // above 0, the box is pinned to the top.
        int boxY = (y - 12 - boxHeight) > 0 ? (y - 12 - boxHeight) : 0;
        // Orange is painted first, then white inset by 2 pixels, so a 2-pixel orange frame
        // remains.
        g.setColor(0xFF7400);
        g.fillTriangle(x, y, x - 5, y - 12, x + 5, y - 12);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0xFFFFFF);
        // The white triangle is shifted up 4 pixels into the box, opening the frame where the
        // pointer meets it.
        g.fillTriangle(x, y - 4, x - 5, y - 16, x + 5, y - 16);
        g.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
        g.setColor(0x000000); //BLACK
        nameFont.drawString(g, friend.fullname, boxX + (boxWidth / 2), boxY + 6, Graphics.TOP | Graphics.HCENTER);

        if (statusLines == null) {
            tinyFont.drawString(g, friendStatus, boxX + (boxWidth / 2), boxY + 8 + nameFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        } else {
            int lineCount = statusLines.size();
            int yOffset = boxY + 8 + nameFont.getHeight();
            for (int i = 0; i < lineCount; i++) {
                String line = (String) statusLines.elementAt(i);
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
        // above y, with the top clamped to 0.
        int boxX = (mapWidthInPixels - boxWidth) / 2;
        int boxY = (y - 12 - boxHeight) > 0 ? (y - 12 - boxHeight) : 0;
        return Utils.rectanglesIntersect(boxX, boxY, boxWidth, boxHeight, touchX, touchY, 1, 1);
    }

    /*
     * (non-Javadoc)
     * @see com.nutiteq.components.Label#labelClicked(int, int, int, int, int, int)
     */
    public void labelClicked(int x, int y, int mapWidthInPixels, int mapHeightInPixels, int touchX, int touchY) {
        // A click only writes a debug log line.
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
     * split text into lines that fit within the given pixel width;
     * a single word is cut to at most 30 characters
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
        // With fewer than two words, the text becomes one line of at most 30 characters. That line
        // is not measured against the pixel width.
        if (words.length < 2) {
            v.addElement(words[0].substring(0, Math.min(30, words[0].length())));
            return v;
        }
        while (wordindex < words.length) {
            String line = "";
            boolean endline = false;
            while (!endline) {
                // Measures with the candidate word before appending it. The existing trailing
                // space serves as the gap.
                lw = tinyFont.stringWidth(line + words[wordindex]);
                // a word too wide for any line still gets a line of its own
                if (lw < length || line.length() == 0) {
                    line += words[wordindex++] + " ";
                }
                // A line is closed when the word did not fit or none are left. The word that did
                // not fit begins the next line.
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
