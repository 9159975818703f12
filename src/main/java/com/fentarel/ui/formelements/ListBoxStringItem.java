/*
 * Renders a single string as a list row in the default black font, inset by a 2-pixel margin; draw
 * mode 1 adds a filled highlight, and marking is ignored, so isMarked returns false.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import javax.microedition.lcdui.Graphics;

public class ListBoxStringItem
        implements ListBoxItem {

    String item = "";
    CustomVerticalFont font = null;
    private int drawMode = 0;
    private int margin = 2;

    public ListBoxStringItem(String item) {
        this.item = item;
        font = CustomBlackFont.getFont();
    }

    public void dispose() {
        item = null;
        font = null;
    }

    public void setParent(ListBox parent) {
    }

    /**
     * Font height plus the margin above and below, so a 12-pixel font gives a 16-pixel row.
     */
    public int getHeight() {
        return font.getHeight() + margin * 2;
    }

    public Object getItem() {
        return item;
    }

    public void setDrawMode(int mode) {
        this.drawMode = mode;
    }

    public void paint(Graphics g, int x, int y, int width) {
        // mode 1 draws the focused item highlighted
        if (drawMode == 1) {
            // Highlighted rows fill the full given width behind the text and switch to a separate
            // text colour; other modes use colour 0.
            g.setColor(16741376);
            g.fillRect(x, y, width, getHeight());
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        font.drawString(g, item, margin + x, y + margin, Graphics.TOP | Graphics.LEFT);
    }

    public void mark(boolean mark) {
    }

    public boolean isMarked() {
        return false;
    }
}
