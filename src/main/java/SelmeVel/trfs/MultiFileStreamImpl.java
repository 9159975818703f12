/*
 * Parses a package stream laid out as a length-prefixed UTF-8 name and a 4-byte file count,
 * followed for each file by an 8-byte size, a UTF-8 name and that file's bytes, with every integer
 * big-endian. A single InnerFileStream limits reading to the current entry's bytes. readNextFile
 * first drains whatever the caller left unread of the previous entry and then reads the next
 * header, so entries are visited strictly in order over a forward-only stream. A size of -1 marks
 * a skipped entry that has a header but no data bytes.
 */
package SelmeVel.trfs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MultiFileStreamImpl implements MultiFileStream
{

   private String packageName;
   private int fileCount;
   /**
    * Counts the headers read so far; readNextFile returns false once it reaches fileCount.
    */
   private int fileIndex;
   private String nextFileName;
   private long nextFileSize;
   private InputStream inputStream;
   /**
    * Reused for every entry; only its remaining-byte count is reset for each header, so a stream
    * obtained earlier now reads the current entry.
    */
   private InnerFileStream innerFileStream;

   private void readFully(byte[] buffer, int offset, int length) throws IOException
   {
      int i = 1;
      // Loops because read may return fewer bytes than asked; i starts at 1 so that a zero-length
      // request succeeds.
      for (; length > 0 && (i = inputStream.read(buffer, offset, length)) > 0; offset += i, length -= i)
         ;
      // A read that returns 0 or -1 before the buffer is full means the package is truncated.
      if (i <= 0)
         throw new EOFException();
   }

   private void readFully(byte[] buffer) throws IOException
   {
      readFully(buffer, 0, buffer.length);
   }

   private short readShort() throws IOException
   {
      byte[] sh = new byte[2];
      readFully(sh);
      // Big-endian: the first byte is the high byte, so bytes 0x01 0x02 give 258.
      return (short) ((0xFF & sh[1]) + ((0xFF & sh[0]) << 8));
   }

   private int readInt() throws IOException
   {
      byte[] i = new byte[4];
      readFully(i);
      // Big-endian 32-bit value; the first byte shifted left by 24 can make the result negative.
      return (0xFF & i[3]) + ((0xFF & i[2]) << 8) + ((0xFF & i[1]) << 16) + ((0xFF & i[0]) << 24);
   }

   private long readLong() throws IOException
   {
      byte[] l = new byte[8];
      readFully(l);
      // Same big-endian order, using 0xFFL masks so the shifts of 32 and more happen in long
      // arithmetic.
      return (0xFFL & l[7]) + ((0xFFL & l[6]) << 8) + ((0xFFL & l[5]) << 16) + ((0xFFL & l[4]) << 24)
              + ((0xFFL & l[3]) << 32) + ((0xFFL & l[2]) << 40) + ((0xFFL & l[1]) << 48) + ((0xFFL & l[0]) << 56);
   }

   private String readUTF() throws IOException
   {
      // The two-byte prefix is signed, so names up to 32767 bytes fit; a larger prefix reads as
      // negative, and the array allocation throws NegativeArraySizeException.
      short len = readShort();
      byte[] contents = new byte[len];
      readFully(contents);
      try
      {
         return new String(contents, "utf-8");
      }
      catch (UnsupportedEncodingException ex)
      {
         throw new IOException("UTF-8 encoding is unknown to JDK. Panic!");
      }
   }

   /**
    * Bounded view of the outer stream for the current entry; it buffers nothing and reads straight
    * from the outer input stream.
    */
   private static class InnerFileStream extends InputStream
   {

      private long remainingBytes;
      private final MultiFileStreamImpl outer;

      private InnerFileStream(MultiFileStreamImpl outer)
      {
         this.outer = outer;
      }

      public void setLength(long length)
      {
         remainingBytes = length;
      }

      @Override
      public int available() throws IOException
      {
         // Returns the smaller of what is left in the entry and what the outer stream can give
         // without blocking.
         return Math.min((int) remainingBytes, outer.inputStream.available());
      }

      @Override
      public void close() throws IOException
      {
         // Does not close the outer stream: it skips the entry's unread bytes so the next header
         // starts at the current position. A skip of 0 counts as a truncated package, and a
         // negative count (a skipped entry) skips nothing.
         while (remainingBytes > 0)
         {
            final long skipped = outer.inputStream.skip(remainingBytes);
            if (skipped == 0)
               throw new EOFException();
            remainingBytes -= skipped;
         }
      }

      @Override
      public synchronized void mark(int readlimit)
      {
         // mark and reset always throw, matching markSupported returning false.
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean markSupported()
      {
         return false;
      }

      @Override
      public int read() throws IOException
      {
         if (remainingBytes == 0)
            return -1;
         final int b = outer.inputStream.read();
         // The outer stream ending before the declared size is an error, unlike the normal -1 at
         // the end of the entry.
         if (b == -1)
            throw new EOFException();
         remainingBytes--;
         return b;
      }

      @Override
      public int read(byte[] b) throws IOException
      {
         return read(b, 0, b.length);
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException
      {
         if (remainingBytes == 0)
            return -1;
         // Clamping keeps a bulk read from running into the next header; for example, with 5 bytes
         // left and len 4096, at most 5 bytes are read.
         if (len > remainingBytes)
            len = (int) remainingBytes;
         int r = outer.inputStream.read(b, off, len);
         // Here an early end of the outer stream is passed on as -1 rather than thrown.
         if (r < 0)
            return -1;
         remainingBytes -= r;
         return r;
      }

      @Override
      public synchronized void reset() throws IOException
      {
         throw new UnsupportedOperationException();
      }

      @Override
      public long skip(long n) throws IOException
      {
         // The skip is clamped to the entry, and remainingBytes falls only by what the outer
         // stream actually skipped.
         if (n > remainingBytes)
            n = remainingBytes;
         final long skipped = outer.inputStream.skip(n);
         remainingBytes -= skipped;
         return skipped;
      }
   }

   /**
    * Reads the package header immediately, so a truncated header makes construction throw
    * EOFException; no entry is selected until readNextFile runs.
    */
   public MultiFileStreamImpl(InputStream inputStream) throws IOException
   {
      this.inputStream = inputStream;
      this.packageName = readUTF();
      this.fileCount = readInt();
      this.innerFileStream = new InnerFileStream(this);
   }

   public String getPackageName()
   {
      return packageName;
   }

   public int getFileCount()
   {
      return fileCount;
   }

   public boolean readNextFile() throws IOException
   {
      if (fileIndex < fileCount)
      {
         // Draining must happen before readLong so the header is read just past the previous
         // entry's data; on the first call remainingBytes is 0 and nothing is skipped.
         innerFileStream.close(); // jump to the next file
         fileIndex++;
         nextFileSize = readLong();
         nextFileName = readUTF();
         innerFileStream.setLength(nextFileSize);
         return true;
      }
      return false;
   }

   public boolean isSkippedFile()
   {
      // -1 is the sentinel for an entry whose header has no data bytes after it.
      return nextFileSize == -1;
   }

   public long getFileSize()
   {
      return nextFileSize;
   }

   public String getFileName()
   {
      return nextFileName;
   }

   public InputStream getInputStream()
   {
      if (isSkippedFile())
         throw new IllegalStateException("You can't obtain inner stream of a skipped file.");
      return innerFileStream;
   }

   /**
    * Closes the underlying package stream itself, whereas the inner stream's close only skips
    * ahead.
    */
   public void close() throws IOException
   {
      inputStream.close();
   }
}
