/*
 * Abstract Task whose stream opener, cache and download counter stay null until init supplies them
 * for subclasses to use in process.
 */
package unnamed;

import com.nutiteq.cache.Cache;
import com.nutiteq.net.DownloadCounter;
import com.nutiteq.net.DownloadStreamOpener;

public abstract class DownloadTask implements Task {

    /**
     * Package-private so subclasses in this package read these directly.
     */
    DownloadStreamOpener streamOpener;
    Cache cache;
    DownloadCounter counter;

    public final void init(DownloadStreamOpener streamOpener, Cache cache,
            DownloadCounter downloadCounter) {
        this.streamOpener = streamOpener;
        this.cache = cache;
        this.counter = downloadCounter;
    }

    public abstract void process();

}
