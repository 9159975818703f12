/*
 * Requests a single resource path and, when its bytes arrive, decodes them into an Image and hands
 * it with the path to KmlLayerManager.onImageLoaded.
 */
package unnamed;

import com.nutiteq.io.ResourceDataWaiter;
import com.nutiteq.io.ResourceRequestor;

import javax.microedition.lcdui.Image;

public final class ImageDataWaiter implements ResourceDataWaiter,
		ResourceRequestor {

	private final String path;
	private final KmlLayerManager owner;

	public ImageDataWaiter(KmlLayerManager owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	public final String resourcePath() {
		return path;
	}

	/**
	 * Errors are ignored, so no image reaches the owner for this path.
	 */
	public final void notifyError() {
	}

	public final void dataRetrieved(byte[] data) {
		try {
			// Any exception from decoding or from the owner's callback is swallowed, leaving the
			// places untouched.
			Image img = Image.createImage(data, 0, data.length);
			owner.onImageLoaded(path, img);
		} catch (Exception e) {
		}
	}

	public final int getCachingLevel() {
		return 3;
	}
}
