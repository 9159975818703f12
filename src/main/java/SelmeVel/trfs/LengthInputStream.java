/*
 * Exposes a window of a base stream. The constructor skips offset bytes, and reads are then capped
 * so that at most length bytes come back before end of stream. remaining counts the bytes still
 * allowed and drops with each read or skip. mark and reset save and restore it alongside the base
 * stream's own mark, and closing sets it to zero so that later reads return -1 without touching
 * the closed base stream.
 */
package SelmeVel.trfs;

import java.io.IOException;
import java.io.InputStream;

class LengthInputStream extends InputStream {
    private InputStream baseStream;
    private int length;
    private int offset;
    private int remaining;
    private int markedRemaining;
    
    public LengthInputStream(InputStream baseStream, int offset, int length) throws IOException {
        this.baseStream = baseStream;
        this.remaining = this.length = length;
        this.offset = offset;
        
        // A single skip call must cover the whole offset; a short skip fails construction rather
        // than starting the window at the wrong position.
        if(this.baseStream.skip(this.offset) != this.offset) {
            throw new IOException("Underlying file does not allow us to seek to the start of stream");
        }
    }
    
    /**
     * Reports the bytes left in the window, not what the base stream can supply without blocking.
     */
    public int available() throws IOException {
        return remaining;
    }

    @Override
    public int read() throws IOException {
        // Once the window is used up, end of stream is reported without reading the base stream.
        if(remaining == 0) return -1;
        
        remaining--;
        return baseStream.read();
    }

    @Override
    public void close() throws IOException {
        remaining = 0;
        baseStream.close();
        baseStream = null;
    }

    @Override
    public synchronized void mark(int readLimit) {
        markedRemaining = remaining;
        baseStream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return baseStream.markSupported();
    }

    @Override
    public int read(byte[] array) throws IOException {
        return read(array, 0, array.length);
    }

    @Override
    public int read(byte[] array, int offset, int length) throws IOException {
        if(remaining == 0) return -1;
        
        // Clamping keeps the read inside the window; for example, with remaining 3 and length 10,
        // only 3 bytes are requested.
        if(length > remaining) length = remaining;
        
        int bts = baseStream.read(array, offset, length);
        remaining -= bts;
        return bts;
    }

    @Override
    public synchronized void reset() throws IOException {
        baseStream.reset();
        // Restores the window count saved by mark, so bytes re-read after a reset are counted
        // again.
        remaining = markedRemaining;
    }

    @Override
    public long skip(long bytes) throws IOException {
        // Skips are clamped the same way, and remaining falls only by what the base stream
        // actually skipped.
        if(bytes > remaining) bytes = remaining;
        long bts = baseStream.skip(bytes);
        remaining -= bts;
        return bts;
    }
}
