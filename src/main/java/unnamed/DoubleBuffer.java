/*
 * Holds two off-screen images and their Graphics, all created once in the constructor. index picks
 * the image getCurrentImage returns, and nextIndex cycles 0, 1, 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DoubleBuffer {
	public Image[] images = new Image[2];
	public Graphics[] graphics = new Graphics[2];
	public int index;

	public DoubleBuffer(int flags, int width, int height) {
		int i;

		for (i = 0; i < images.length; i++) {
			images[i] = Image.createImage(width, height);
			graphics[i] = images[i].getGraphics();
		}
	}

	public final Image getCurrentImage() {
		return images[index];
	}

	/**
	 * Does not change index itself; the caller stores the result, e.g. 1 gives 0 with two images.
	 */
	public int nextIndex(int currentIndex) {
		int newIndex;

		if ((newIndex = (currentIndex + 1)) < images.length) {
			return newIndex;
		} else {
			return 0;
		}
	}
}
