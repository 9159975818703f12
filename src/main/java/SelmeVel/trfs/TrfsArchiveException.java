/*
 * Subclass of IOException, so archive errors pass through ordinary IO handlers.
 */
package SelmeVel.trfs;

import java.io.IOException;

public class TrfsArchiveException extends IOException {

    public TrfsArchiveException() {
        super();
    }

    public TrfsArchiveException(String arg0) {
        super(arg0);
    }

}
