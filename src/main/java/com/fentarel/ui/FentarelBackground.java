/*
 * Paints the bottom softkey bar and four direction arrows over the canvas, and tracks a spot
 * position that repeated direction keys move. The softkey labels are static, so a label setter
 * called on any instance changes what every background draws. initialise loads the arrow and
 * softkey images and sets the right label; paintArrows draws nothing while the arrow image is
 * absent. keyRepeated feeds moveBackground, which updates the spot and buttonPressed. paintArrows
 * reads buttonPressed to show the pressed frame of the matching arrow while the element is
 * highlighted. hideFooter and showFooter move the up and down arrows by changing arrowShift.
 */
package com.fentarel.ui;

import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This element paints the background of the canvas in which the GameCanvas and
 * the actual rest of the application paints: the softkey bar and the direction
 * arrows. It keeps track of the current X,Y position of a spot, which moves
 * when a direction key is repeated.
 *
 */
public class FentarelBackground extends ScreenElement {

    private boolean showArrows = true;
    FentarelCanvas parentCanvas = null;
    private int spotPositionX = 50;
    private int spotPositionY = 50;
    private Image arrowImage = null;
    private Image softkeyBG = null;
    private CustomVerticalFont font = null;
    private int buttonPressed = 0;
    protected static String DEFAULT_LEFT = "Menu";
    protected static String DEFAULT_RIGHT_SOFTKEY = "";
    private static String leftSKLabel = DEFAULT_LEFT;
    /**
     * Left unset until initialise or one of the label setters assigns it.
     */
    private static String rightSKLabel;
    protected boolean isFooterHidden = false;
    /**
     * Replaced by the softkey image's height once initialise loads that image.
     */
    protected int softkeyHeight = 25;
    /**
     * Vertical gap between the up and down arrows and the screen edges: 25 while the footer shows,
     * 0 while it is hidden.
     */
    protected int arrowShift = softkeyHeight;

    /**
     * if <code>true</code>, the cursor (5-way direction button) moves the underlying
     * thing (normally used for "maps"
     */
    public static boolean isMap = true;

    public FentarelBackground(FentarelCanvas parent) {
        super(parent);
        parentCanvas = parent;
        font = CustomBlackFont.getFont();
        setDrawMode(NORMAL);
    }

    public void setDefaultLabels() {
        leftSKLabel = DEFAULT_LEFT;
        rightSKLabel = DEFAULT_RIGHT_SOFTKEY;
    }

    public void setMenuSKLabels() {
        leftSKLabel = "Select";
        rightSKLabel = "Cancel";
    }

    public void setRibbonSKLabels() {
        leftSKLabel = "Menu";
        rightSKLabel = "Close";
    }

    void setEditFootprintsLabels() {
        leftSKLabel = "Save";
        rightSKLabel = "Cancel";
    }

    void setMapModeLabels() {
        leftSKLabel = "Return";
        rightSKLabel = "";
    }

    /**
     * Changes only the default that setDefaultLabels and initialise copy in, not the label
     * currently drawn.
     */
    protected static void setDefaultRightSK(String rightSKLabel) {
        DEFAULT_RIGHT_SOFTKEY = rightSKLabel;
    }

    public void initialise() {
        rightSKLabel = DEFAULT_RIGHT_SOFTKEY;
        try {
            arrowImage = Image.createImage("/res/arrows.png");
            softkeyBG = Image.createImage("/res/softkey_fon.png");
            // arrowShift keeps the 25 it was given at construction even if the image height
            // differs.
            softkeyHeight = softkeyBG.getHeight();
        } catch (IOException ex) {
            // On a load failure the images stay null and the element is still marked initialised.
            ex.printStackTrace();
        }
        setDrawMode(NORMAL);
        initialised = true;
        repaint();
    }

    public void dispose() {
        initialised = false;
        arrowImage = null;
        parentCanvas = null;
    }

    protected void paintElement(Graphics g) {
        drawSoftkeyBar(g);
        if (showArrows) {
            paintArrows(g);
        }
    }

    protected void drawSoftkeyBar(Graphics g) {
        // The caller's clip is saved here and restored at the end, so the softkey strip's clip
        // does not limit later painting.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Limits drawing to the bottom strip of softkeyHeight pixels; the labels are still drawn
        // there when the footer image is hidden.
        g.setClip(0, getHeight() - softkeyHeight, getWidth(), softkeyHeight);
        if (!isFooterHidden)
            g.drawImage(softkeyBG, 0, getHeight() - softkeyHeight, 0);

        UIConstants.arialFont.setColor(255, 0, 0, 0);
        UIConstants.arialFont.drawString(g, leftSKLabel, 15, getHeight() - softkeyHeight + 5);

        /* Draw the right softkey label */
        int tx = font.stringWidth(rightSKLabel);
        UIConstants.arialFont.drawString(g, rightSKLabel, getWidth() - tx - 20, getHeight() - softkeyHeight + 5);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void paintArrows(Graphics g) {
        if (arrowImage == null)
            return;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        /* determine if this is the active element */
        boolean highlighted = (getDrawMode() == 1);
        int yImageOffset = 0;
        // Each arrow is drawn through a 20x20 clip. When that arrow's buttonPressed value matches,
        // the sheet is drawn 20 pixels higher, which shows its pressed row.
        yImageOffset = (buttonPressed == 2 && highlighted ? 20 : 0);
        // Up arrow: centred horizontally, arrowShift pixels below the top, taken from sheet column
        // 0.
        g.setClip((getWidth() - 20) / 2, arrowShift, 20, 20);
        g.drawImage(arrowImage, (getWidth() - 20) / 2, arrowShift - yImageOffset, Graphics.LEFT | Graphics.TOP);

        yImageOffset = (buttonPressed == 8 && highlighted ? 20 : 0);
        g.setClip((getWidth() - 20) / 2, getHeight() - 20 - arrowShift, 20, 20);
        // Down arrow: the sheet is drawn 20 pixels further left, so the clip shows sheet column
        // 20.
        g.drawImage(arrowImage, (getWidth() - 20) / 2 - 20, getHeight() - 20 - yImageOffset - arrowShift, Graphics.LEFT | Graphics.TOP);

        yImageOffset = (buttonPressed == 4 && highlighted ? 20 : 0);
        g.setClip(0, (getHeight() - 20) / 2, 20, 20);
        // Left arrow: the sheet is drawn at x -40, so the clip at x 0 shows sheet column 40.
        g.drawImage(arrowImage, -40, (getHeight() - 20) / 2 - yImageOffset, Graphics.LEFT | Graphics.TOP);

        yImageOffset = (buttonPressed == 6 && highlighted ? 20 : 0);
        g.setClip(getWidth() - 20, (getHeight() - 20) / 2, 20, 20);
        // Right arrow: on a 240-pixel width the clip starts at 220 and the sheet at 160, which
        // shows sheet column 60.
        g.drawImage(arrowImage, getWidth() - 80, (getHeight() - 20) / 2 - yImageOffset, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public int getHeight() {
        // Spans from the element's own top down to the bottom of the screen.
        return getScreenHeight() - getYPosition();
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean keyReleased(int keyCode) {
        return false;
    }

    public boolean keyRepeated(int keyCode) {
        // Only repeats move the spot, and the result is not returned, so the key is never reported
        // as consumed.
        moveBackground(keyCode);
        return false;
    }

    /**
     * Moves the map in the correct direction.
     * @param keyCode The KeyCode, where the correct direction can be derived from.
     * @return true if the move was succesful, false otherwise.
     */
    private boolean moveBackground(int keyCode) {
        boolean consumed = false;
        // Codes 1, 2, 5 and 6 are the Canvas game actions UP, LEFT, RIGHT and DOWN. UP and LEFT
        // increase Y or X, and RIGHT and DOWN decrease them. buttonPressed becomes 2, 4, 6 or 8,
        // which selects the arrow paintArrows lights. Any other code changes nothing.
        switch (keyCode) {
            case 1:
                spotPositionY++;
                buttonPressed = 2;
                consumed = true;
                break;
            case 2:
                spotPositionX++;
                buttonPressed = 4;
                consumed = true;
                break;
            case 5:
                spotPositionX--;
                buttonPressed = 6;
                consumed = true;
                break;
            case 6:
                spotPositionY--;
                buttonPressed = 8;
                consumed = true;
                break;
        }
        if (consumed)
            parentCanvas.repaint(getXPosition(), getYPosition(), getWidth(), getHeight());
        return consumed;
    }

    public String toString() {
        return ("FentarelBackground");
    }

    public void showArrows() {
        showArrows = true;
    }

    public void hideArrows() {
        showArrows = false;
    }

    public void hideFooter() {
        isFooterHidden = true;
        arrowShift = 0;
    }

    public void showFooter() {
        isFooterHidden = false;
        arrowShift = 25;
    }
}
