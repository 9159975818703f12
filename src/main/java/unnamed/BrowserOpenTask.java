/*
 * Task that points a FileBrowser at a starting path and listener, then runs its a() step. Unless
 * a() leaves f set to true, it copies the resulting c into d, titles b with "/" plus c, and makes
 * b the MIDlet's current display.
 */
package unnamed;

import com.nutiteq.helpers.FileBrowser;
import com.nutiteq.helpers.FileBrowserListener;
import com.nutiteq.log.Log;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class BrowserOpenTask implements Task {
	private final MIDlet midlet;
	private final String path;
	private final FileBrowserListener listener;
	private final FileBrowser browser;

	public BrowserOpenTask(FileBrowser browser, MIDlet midlet, String path,
			FileBrowserListener listener) {

		this.browser = browser;
		this.midlet = midlet;
		this.path = path;
		this.listener = listener;
	}

	public final void execute() {
		browser.c = this.path;
		browser.e = this.listener;
		// f is cleared before a() so that only a() setting it ends the task early, with the
		// display left as it was.
		browser.f = false;

		try {
			browser.a();
			if (browser.f == true)
				return;
		} catch (IOException e) {
			Log.error("Error reading filesystem");
			// On IOException, c reverts to the earlier d, so d and the title keep that value
			// instead of the failed path.
			browser.c = browser.d;
		}

		browser.d = browser.c;

		browser.b.setTitle("/"
				+ ((browser.c == null) ? "" : browser.c));

		Display.getDisplay(midlet).setCurrent(browser.b);
	}
}
