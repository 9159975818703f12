/*
 * Opens a classpath resource named by the requestor and delivers it as a full byte array or as an
 * open stream, depending on the requestor's type. A missing resource or an IOException ends in
 * notifyError.
 */
package unnamed;

import com.nutiteq.io.ResourceDataWaiter;
import com.nutiteq.io.ResourceRequestor;
import com.nutiteq.io.ResourceStreamWaiter;
import com.nutiteq.log.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Загрузка ресурса из jar-файла по запросу <code>ResourceRequestor</code>.
 */
public final class ResourceLoadTask implements Task {
  final private ResourceRequestor requestor;

  public ResourceLoadTask(final ResourceRequestor requestor) {
    this.requestor = requestor;
  }

  public final void execute() {
    Log.debug("Read " + requestor.resourcePath());

    InputStream is = null;
    try {
      String path = requestor.resourcePath();
      final int contextSeparatorPos = path.indexOf('?');
      // Text after the first '?' is cut off, but only when '?' is not the first character.
      if (contextSeparatorPos > 0) {
        path = path.substring(0, path.indexOf('?'));
      }
      is = getClass().getResourceAsStream(path);
      if (is == null) {
        requestor.notifyError();
      }
      else {
        // A requestor of neither waiter type gets neither data nor an error.
        if (requestor instanceof ResourceDataWaiter) {
          final byte[] data = KmlTarget.readAll(is);
          ((ResourceDataWaiter) requestor).dataRetrieved(data);
        }
        else if (requestor instanceof ResourceStreamWaiter) {
          ((ResourceStreamWaiter) requestor).streamOpened(is, null, null);
        }
      }
    } catch (IOException exception) {
      Log.error(
          "Retrieve jar resource '" +
          requestor.resourcePath() + "': " +
          exception.getMessage());
      requestor.notifyError();
    } finally {
      // The stream is closed even after streamOpened returns, so a stream waiter has to finish
      // reading inside that call.
      KmlTarget.closeQuietly(is);
    }
  }
}
