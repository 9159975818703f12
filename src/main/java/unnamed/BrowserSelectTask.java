/*
 * Task run when the selected entry of the browser's b member is chosen. It first offers the entry
 * to listener e through fileSelected. Only if that returns false and the entry counts as a folder
 * does it rewrite path c, going up one level for ".." and appending otherwise. It then normalises
 * the slashes, calls a(), copies c into d and retitles b.
 */
package unnamed;

import com.nutiteq.helpers.FileBrowser;
import com.nutiteq.log.Log;

import java.io.IOException;

public final class BrowserSelectTask implements Task {
	private final FileBrowser browser;

	public BrowserSelectTask(FileBrowser browser) {
		this.browser = browser;
	}

	public final void execute() {
		int i;

		i = browser.b.getSelectedIndex();

		String sel;

		if ((sel = browser.b.getString(i)) == null) {
			return;
		}

		// A null c counts as a folder without asking the filesystem; otherwise isDirectory
		// decides, and an IOException leaves it false.
		boolean folder = (browser.c == null);

		try {
			if (!folder) {
				folder = browser.a.isDirectory(browser.c + sel);
			}
		} catch (IOException e) {
		}

		// nSel drops one trailing '/' so a "../" entry still matches ".."; the unchanged sel is
		// what gets appended below.
		String nSel = sel;

		if (sel.endsWith("/")) {
			nSel = sel.substring(0, sel.length() - 1);
		}

		if (browser.e.fileSelected(browser.c, sel) == false) {
			if (folder) {
				if (nSel.equals("..")) {
					// Scans back from the second-to-last char, past the trailing slash, to the
					// previous '/'. For example, c "a/b/" stops at i=1 and becomes "a/", while
					// "a/" finds none and c becomes null.
					for (i = (browser.c.length() - 2);
							(i >= 0) && (browser.c.charAt(i) != '/'); i--)
						;

					if (i < 0) {
						browser.c = null;
					} else {
						browser.c = browser.c.substring(0, i + 1);
					}
				} else {
					// At the root (null or "/") the entry replaces c rather than being appended to
					// it.
					if (browser.c == null || browser.c.equals("/")) {
						browser.c = sel;
					} else {
						browser.c += sel;
					}
				}

				// Leading slashes are stripped and a trailing run of slashes is cut to one, e.g.
				// "/x//" becomes "x/".
				if (browser.c != null) {
					while (browser.c.startsWith("/")) {
						browser.c = browser.c.substring(1);
					}

					while (browser.c.endsWith("//")) {
						browser.c = browser.c.substring(0,
								browser.c.length() - 1);
					}
				}

				try {
					browser.a();
				} catch (IOException e) {
					Log.error("Error reading filesystem");
				}

				// Unlike the open task, a failure in a() does not revert c here, so d and the
				// title take the new value either way.
				browser.d = browser.c;

				browser.b.setTitle("/"
						+ ((browser.c == null) ? "" : browser.c));
			}
		}
	}
}
