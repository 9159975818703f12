/*
 * Paints the top header strip, 20 pixels high and as wide as the parent canvas. It shows a white
 * fill and the logo, or orange text when the logo failed to load. As a tooltip listener it stores
 * each message with the time it arrived and asks the canvas to repaint the strip. Each paint draws
 * the message right-aligned only within two seconds of that time, so the message vanishes on the
 * first paint after that.
 */
package com.fentarel.ui;

import com.fentarel.ui.fonts.CustomBlackFont;
import com.fentarel.ui.fonts.CustomVerticalFont;
import com.fentarel.ui.ribbon.RibbonIcon;
import com.fentarel.ui.ribbon.TooltipListener;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the logo header displayed on the top part of the screen. It optionally
 * displays tooltops of ribbon icons.
 *
 */
public class Header extends ScreenElement implements TooltipListener {
    Image fentarelLogo = null;
    FentarelCanvas parentCanvas = null;

    /* the tooltip logic **/
    private long tooltipShownTime = 0;
    private final long tooltipPeriod = 2000; // 2 seconds
    private String tooltipMessage = "";
    CustomVerticalFont font = null;

    public Header(FentarelCanvas parent) {
        super(parent);
        parentCanvas = parent;
    }

    public void initialise() {
        try {
            fentarelLogo = Image.createImage("/res/smallhummbalogo.png");
        } catch (IOException ex) {
            ex.printStackTrace();
            fentarelLogo = null;
        }
        // The custom font is loaded here, and paintElement needs it whenever a tooltip is still
        // within its period.
        font = CustomBlackFont.getFont();
        initialised = true;
        repaint();
    }

    public void dispose() {
        fentarelLogo = null;
        parentCanvas = null;
    }

    protected void paintElement(Graphics g) {
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (fentarelLogo != null)
            g.drawImage(fentarelLogo, 25, 1, Graphics.TOP | Graphics.LEFT);
        else {
            g.setColor(0x00ff7308);
            g.drawString("FENTAREL", 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Example: a tooltip shown at 10000 ms is drawn by paints before 12000 ms.
        if (System.currentTimeMillis() < tooltipShownTime + tooltipPeriod) {
            g.setColor(0x00ff7400);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
            font.drawString(g, tooltipMessage, getWidth() - 5, 4, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * Show a certains tooltip.
     * @param sender The ribbonIcon which acts as the container of this information
     * @param message The message to be shown.
     */
    public void showTooltip(RibbonIcon sender, String message) {
        System.out.println("Showing tooltip: " + message);
        tooltipShownTime = System.currentTimeMillis();
        tooltipMessage = message;
        // Repaints only the header strip, so it shows the new message at once.
        parentCanvas.repaint(0, 0, getWidth(), getHeight());
    }

    public int getHeight() {
        return 20;
    }

    public int getWidth() {
        return parentCanvas.getWidth();
    }

    public String toString() {
        return ("Header");
    }
}
