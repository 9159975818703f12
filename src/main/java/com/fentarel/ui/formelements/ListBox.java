/*
 * Shows a vertical list of ListBoxItem rows with a keyboard-driven highlight, a scrollbar and an
 * optional placeholder label for the empty case. UP and DOWN presses move highlightedItem and
 * adjust verticalOffset, which paintElement applies as a translation before painting the rows, so
 * the view scrolls by whole rows. Key releases report the highlighted row's value through
 * triggerEvent. The items vector is shared between painting and the mutators and is guarded by
 * paintLock. initialise must run before painting, because the scrollbar it creates is read for
 * every row and for the border.
 */
package com.fentarel.ui.formelements;

import com.fentarel.ui.Event;
import com.fentarel.ui.ScreenElement;
import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Represents a list box element.
 *
 */
public class ListBox
        extends FormElement
        implements ScrollbarContainer {

    // Vector of ListBoxItem objects.
    Vector items = null;
    Scrollbar scrollbar;
    /**
     * Holds the value of getHeight at the last ratio recalculation in paintElement.
     */
    private int oldWidth = 0;
    private int width = 180;
    /**
     * Index of the focused row; scrolling keeps it within 0 to size - 1, and clear resets it to 0.
     */
    private int highlightedItem = 0;
    /**
     * First fully visible row, used only to derive scrollbar progress.
     */
    private int topItem = 0;
    /**
     * Row height assumed when counting visible rows, taken from the last item added or inserted
     * and reset to 10 by clear.
     */
    private int itemHeight = 10;
    private float fullnessRatio = 0.0f;
    private int visibleItemCount = 0;
    /**
     * Pixels scrolled down; paintElement shifts the rows up by this amount.
     */
    private int verticalOffset = 0;
    /**
     * Total height of all rows as measured by the last paintItems call; the scrollbar is drawn
     * only when this exceeds the list height.
     */
    private int contentHeight = 0;
    private CustomVerticalFont font;
    private final Object paintLock = new Object();
    private int height = 140;
    Label emptyLabel = null;

    public ListBox(ScreenElement parent, int elementid) {
        super(parent, elementid);
        items = new Vector();
    }

    public void initialise() {
        synchronized (paintLock) {
        }
        scrollbar = new Scrollbar(this);
        font = CustomBlackFont.getFont();
        super.initialise();
    }

    public void dispose() {
        if (emptyLabel != null) {
            emptyLabel.dispose();
            emptyLabel = null;
        }
        scrollbar = null;
        synchronized (paintLock) {
            int s = items.size();
            for (int i = 0; i < s; i++) {
                ListBoxItem item = (ListBoxItem) items.elementAt(i);
                item.dispose();
            }
            items.removeAllElements();
        }
        super.dispose();
    }

    /**
     * Each call builds and initialises a new centred, wrapping label 20 pixels down and 10 pixels
     * narrower than the list is at the time of the call, so a default 180-wide list gives a
     * 170-wide label.
     */
    public void setEmptyString(String emptyText) {
        emptyLabel = new Label(this, emptyText);
        emptyLabel.initialise();
        emptyLabel.setWrap(true);
        emptyLabel.setCenterHorizontally(true);
        emptyLabel.setPosition(0, 20);
        emptyLabel.setSize(getWidth() - 10, -1);
    }

    public int getWidth() {
        // Stretching leaves a margin of xPosition on each side of the parent.
        if (stretchHorizontally) {
            return getParent().getWidth() - 2 * xPosition;
        } else {
            return width;
        }
    }

    public int getHeight() {
        if (stretchVertically) {
            // Stretched height runs from yPosition down to yLowerBound above the parent's bottom.
            return getParent().getHeight() - yPosition - yLowerBound;
        } else {
            return height;
        }
    }

    public int getContainerHeight() {
        return getHeight();
    }

    public int getContainerWidth() {
        return getWidth();
    }

    /**
     * The scrollbar is placed relative to the list's own origin, so these return 0.
     */
    public int getContainerX() {
        return 0;
    }

    public int getContainerY() {
        return 0;
    }

    public void setSize(int w, int h) {
        height = h;
        width = w;
        // itemHeight is the divisor in calculateFullnessRatio, so the ratio is refreshed only when
        // it is positive.
        if (itemHeight > 0) {
            calculateFullnessRatio();
        }
    }

    protected void paintElement(Graphics g) {
        // Recomputing when the height changes lets a stretched list pick up a new parent size.
        if (getHeight() != oldWidth) {
            calculateFullnessRatio();
            oldWidth = getHeight();
        }
        // Translating by the negative offset scrolls rows above it out of view; the translation is
        // undone before the border and scrollbar so they stay fixed.
        g.translate(0, -getVerticalOffset());
        paintItems(g);

        // Translate the origin back again.
        g.translate(0, getVerticalOffset());
        drawBorder(g);
        // contentHeight was just refreshed by paintItems in this same pass.
        if (contentHeight > getHeight()) {
            scrollbar.paint(g);
        }
    }

    private void paintItems(Graphics g) {
        int yOffset = 0;
        synchronized (paintLock) {
            int itemCount = items.size();

            // If there are elements to draw then draw them.
            if (itemCount > 0) {
                // Draw the items one after the other.
                for (int i = 0; i < itemCount; i++) {
                    ListBoxItem item = (ListBoxItem) items.elementAt(i);
                    // Only the highlighted row gets mode 1, and only while the list itself is in
                    // draw mode 1; every other row is reset to 0 on each paint, which clears stale
                    // highlights.
                    if (highlightedItem == i && getDrawMode() == 1) {
                        item.setDrawMode(1);
                    } else {
                        item.setDrawMode(0);
                    }
                    g.translate(0, yOffset);
                    // Each row is painted at its own origin, restricted to its height and to the
                    // width left beside the scrollbar; clip and translation are restored before
                    // the next row.
                    mergeClip(g, 0, 0, getWidth() - scrollbar.getWidth(), item.getHeight());
                    item.paint(g, 0, 0, getWidth() - scrollbar.getWidth());
                    resetClip(g);
                    g.translate(0, -yOffset);
                    yOffset += item.getHeight();
                }
                contentHeight = yOffset;
            } // Otherwise draw a message.
            else {
                if (emptyLabel != null) {
                    emptyLabel.paint(g);
                }
            }
        }
    }

    public void drawBorder(Graphics g) {
        g.setColor(0x00D2D2D2);
        // The right edge stops where the scrollbar column begins.
        g.drawRect(0, 0, getWidth() - scrollbar.getWidth(), getHeight() - 1);
    }

    public boolean keyPressed(int keyCode) {
        // A false return at either end of the list leaves the key unconsumed.
        if (keyCode == Canvas.UP) {
            return scrollUp();
        } else if (keyCode == Canvas.DOWN) {
            return scrollDown();
        } else if (keyCode == Event.FIRE) {
            // fire key is handled on release
            return true;
        }
        return false;
    }

    /**
     * Returns null when items is null or the highlighted index is out of range, for example on an
     * empty list.
     */
    public Object getSelectedItem() {
        System.out.println("highlightedItem highlightedItem highlightedItem = " + highlightedItem);
        try {
            if (items == null) {
                return null;
            }
            return ((ListBoxItem) items.elementAt(highlightedItem)).getItem();
        } catch (NullPointerException ex) {
        } catch (ArrayIndexOutOfBoundsException ex) {
        }
        return null;
    }

    /**
     * UP and DOWN releases report the row keyPressed has already moved to. FIRE reports a press
     * and key code -8 a delete, each carrying the row's value. All of them return false when the
     * index is out of range, as on an empty list.
     */
    public boolean keyReleased(int keyCode) {
        if (keyCode == Event.FIRE) {
            synchronized (paintLock) {
                if ((highlightedItem > -1) && (highlightedItem < items.size())) {
                    triggerEvent(Event.LISTBOX_ITEM_PRESSED, ((ListBoxItem) items.elementAt(highlightedItem)).getItem());
                    return true;
                }
            }
            return false;
        } else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
            synchronized (paintLock) {
                if ((highlightedItem > -1) && (highlightedItem < items.size())) {
                    triggerEvent(Event.LISTBOX_ITEM_SELECTED, ((ListBoxItem) items.elementAt(highlightedItem)).getItem());
                    return true;
                }
            }
            return false;
        } else if (keyCode == -8) {
            synchronized (paintLock) {
                if ((highlightedItem > -1) && (highlightedItem < items.size())) {
                    triggerEvent(Event.LISTBOX_ITEM_DELETED, ((ListBoxItem) items.elementAt(highlightedItem)).getItem());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The list's row height becomes this item's height, so visible counts assume every row matches
     * the last one added.
     */
    public void addItem(ListBoxItem item) {
        synchronized (paintLock) {
            items.addElement(item);
            System.out.println("");
        }
        itemHeight = item.getHeight();
        calculateFullnessRatio();
        item.setParent(this);
    }

    /**
     * Prepends at index 0 without shifting highlightedItem or verticalOffset, so the highlighted
     * index now names the row that was previously at index - 1.
     */
    public void insertItem(ListBoxItem item) {
        synchronized (paintLock) {
            items.insertElementAt(item, 0);
        }
        itemHeight = item.getHeight();
        calculateFullnessRatio();
        item.setParent(this);
    }

    /**
     * Example: a height of 140 with 14 px items gives 10 visible; 25 items gives a ratio of 2.5.
     * An item taller than the list gives 0 visible and an infinite ratio.
     */
    private void calculateFullnessRatio() {
        int itemsize = 0;
        synchronized (paintLock) {
            itemsize = items.size();
        }
        // itemHeight must be non-zero for this integer division.
        visibleItemCount = getHeight() / itemHeight;
        synchronized (paintLock) {
            fullnessRatio = (float) itemsize / visibleItemCount;
        }
    }

    /**
     * Disposes and removes every item and resets scroll state under the lock; emptyLabel is kept,
     * so its text shows again on the next paint.
     */
    public void clear() {
        synchronized (paintLock) {
            if (items != null) {
                int s = items.size();
                for (int i = 0; i < s; i++) {
                    ListBoxItem item = (ListBoxItem) items.elementAt(i);
                    if (item != null) {
                        item.dispose();
                    }
                }
                items.removeAllElements();
            }
            highlightedItem = 0;
            verticalOffset = 0;
            contentHeight = 0;
        }
        itemHeight = 10;
        calculateFullnessRatio();
    }

    public void addStringItem(String item) {
        ListBoxStringItem i = new ListBoxStringItem(item);
        addItem(i);
    }

    private boolean scrollUp() {
        // At the top the index is clamped back to 0, and false lets the key pass on.
        highlightedItem--;
        if (highlightedItem < 0) {
            highlightedItem = 0;
            return false;
        }
        ListBoxItem item = (ListBoxItem) items.elementAt(highlightedItem);
        // Sum of the heights above the highlighted row, which is its top edge. If that lies above
        // the current offset, the view jumps to it: with 14-pixel rows, moving to row 3 from
        // offset 56 gives offset 42.
        int newoffset = calculateVerticalOffset(highlightedItem - 1);
        if (newoffset < verticalOffset) {
            verticalOffset -= verticalOffset - newoffset;
        }
        // Near the end topItem is pinned; otherwise it follows the highlight, so with 25 rows, 10
        // visible and highlight 5, progress is 100 * 5 / 15 = 33.
        if (highlightedItem > items.size() - visibleItemCount) {
            topItem = items.size() - visibleItemCount + 1;
        } else {
            topItem = highlightedItem;
        }
        synchronized (paintLock) {
            // Equal counts would make the divisor zero, so progress is forced to 0.
            if (items.size() == visibleItemCount) {
                scrollbar.setVerticalProgress(0);
            } else {
                scrollbar.setVerticalProgress(100 * topItem / (items.size() - visibleItemCount));
            }
        }
        repaint();
        return true;
    }

    private boolean scrollDown() {
        // Unlike scrollUp, the whole step runs under paintLock.
        synchronized (paintLock) {
            highlightedItem++;
            // Past the end the index is clamped to the last row and false lets the key pass on; on
            // an empty list this leaves it at -1.
            if (highlightedItem >= items.size()) {
                highlightedItem = items.size() - 1;
                return false;
            }

            ListBoxItem item = (ListBoxItem) items.elementAt(highlightedItem);

            // Bottom edge of the new row. When it lies more than one list height below the offset,
            // the view scrolls by that row's height: with height 140 and 14-pixel rows, row 10
            // ends at 154 and the offset becomes 14.
            int newoffset = calculateVerticalOffset(highlightedItem);
            if (newoffset - verticalOffset > getHeight()) {
                verticalOffset += item.getHeight();
            }

            // topItem stays 0 on the first page and then trails the highlight, so 10 visible rows
            // and highlight 12 give topItem 3 and, with 25 rows, progress 20.
            if (highlightedItem < visibleItemCount - 1) {
                topItem = 0;
            } else {
                topItem = highlightedItem - visibleItemCount + 1;
            }
            if (items.size() == visibleItemCount) {
                scrollbar.setVerticalProgress(0);
            } else {
                System.out.println("info " + (100 * topItem / (items.size() - visibleItemCount)));
                scrollbar.setVerticalProgress(100 * topItem / (items.size() - visibleItemCount));
            }
            repaint();
            return true;
        }
    }

    private int getVerticalOffset() {
        return verticalOffset;
    }

    private int calculateVerticalOffset(int index) {
        // Inclusive sum over rows 0 to index; -1 yields 0, and an index at or past the end throws
        // from elementAt.
        int sum = 0;
        for (int i = 0; i <= index; i++) {
            ListBoxItem item = (ListBoxItem) items.elementAt(i);
            if (item != null) {
                sum = sum + item.getHeight();
            }
        }
        return sum;
    }

    public void repaint() {
        super.repaint();
    }

    final public int getItemCount() {
        return items.size();
    }

    public ListBoxItem getElementAt(int i) {
        if (i < 0 || i >= items.size()) {
            return null;
        }
        return (ListBoxItem) items.elementAt(i);
    }

    /**
     * Sets which item in the list is selected.
     * @param i The index of the item to select.
     */
    public void setSelectedIndex(int i) {
        // Only moves the highlight index; verticalOffset, topItem and scrollbar progress are not
        // updated.
        if (i < 0 || i > items.size()) {
            return;
        }
        highlightedItem = i;
    }

    /**
     * Marks/unmarks the specified item.
     * @param index The index of the item.
     * @param mark Set <tt>true</tt> to mark the item, or <tt>false</tt> to
     * unmark the item.
     */
    public void markItem(int index, boolean mark) {
        // Indices at or past the end are ignored.
        if (items.size() <= index) {
            return;
        }

        ListBoxItem item = (ListBoxItem) items.elementAt(index);
        item.mark(mark);
    }

    public void toggleItem(Object item) {
        ListBoxItem t;
        for (int i = 0; i < items.size(); i++) {
            t = (ListBoxItem) items.elementAt(i);
            // Matches by reference, not equals, and toggles only the first match.
            if (t.getItem() == item) {
                t.mark(!t.isMarked());
                break;
            }
        }
    }

    public ListBoxItem[] getMarkedItems() {
        ListBoxItem t;
        Vector v = new Vector();

        // Collects marked rows in list order, then copies them into an exactly sized array, which
        // is empty when nothing is marked.
        for (int i = 0; i < items.size(); i++) {
            t = (ListBoxItem) items.elementAt(i);
            if (t.isMarked()) {
                v.addElement(t);
            }
        }

        ListBoxItem[] found = new ListBoxItem[v.size()];
        for (int i = 0; i < found.length; i++) {
            found[i] = (ListBoxItem) v.elementAt(i);
        }

        return found;
    }
}
