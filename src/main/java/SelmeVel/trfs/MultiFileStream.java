/*
 * Iterates over named files packed into one stream: readNextFile moves to the next entry, whose
 * name, size, skipped status and bytes can then be read, while the package name and file count
 * describe the whole package.
 */
package SelmeVel.trfs;

import java.io.IOException;
import java.io.InputStream;

public interface MultiFileStream
{

   public boolean readNextFile() throws IOException;

   public boolean isSkippedFile();

   public String getFileName();

   public long getFileSize();

   public InputStream getInputStream() throws IOException;

   public int getFileCount();

   public String getPackageName();

   /**
    * Closes the underlying stream.
    */
   public void close() throws IOException;
}
