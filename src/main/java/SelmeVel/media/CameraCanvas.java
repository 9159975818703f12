/*
 * Canvas that draws nothing and passes key presses, releases and repeats to a wrapped
 * FentarelCanvas unless frozen, requesting a repaint after each.
 */
package SelmeVel.media;

import com.fentarel.ui.FentarelCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A Camera Canvas is a Canvas that drives a FentarelCanvas
 */
public class CameraCanvas extends Canvas {
  private FentarelCanvas fentarelCanvas = null;
  /**
   * While true, key events are not forwarded, though repaint() is still requested.
   */
  private boolean frozen = false;

  public CameraCanvas(FentarelCanvas fentarelCanvas) {
    this.fentarelCanvas = fentarelCanvas;
  }

  /**
   * Draws nothing; the FentarelCanvas handles the keys.
   */
  protected void paint(Graphics g) {
  }
  
  public void keyPressed(int keyCode) {
    if (!frozen) this.fentarelCanvas.keyPressed(keyCode);
    repaint();
  }
  
   public void keyReleased(int keyCode) {
    if (!frozen) this.fentarelCanvas.keyReleased(keyCode);
    repaint();
  }
    
  public void keyRepeated(int keyCode) {
    if (!frozen) this.fentarelCanvas.keyRepeated(keyCode);
    repaint();
  }
  
  /**
   * Size changes are ignored; paint draws nothing, so there is no layout to update.
   */
  public void sizeChanged(int w, int h) {
  }
}
