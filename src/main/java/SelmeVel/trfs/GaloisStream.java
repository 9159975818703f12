/*
 * Wraps an input stream and XORs every byte read with the next keystream byte from a GaloisLFSR,
 * so the same three seeds turn ciphertext back into plaintext and the reverse. Every byte taken
 * from the inner stream, whether read or skipped, advances the generator exactly once, which keeps
 * the keystream position aligned with the stream position. mark and reset save and restore both
 * positions together.
 */
package SelmeVel.trfs;

import java.io.IOException;
import java.io.InputStream;

/**
 * A Galois LFSR stream cipher.
 */
public class GaloisStream extends InputStream {

    private InputStream innerStream;
    private GaloisLFSR lfsr;
    
    /**
     * Creates a new Galois LFSR stream cipher.
     * 
     * @param is Stream to encrypt/decrypt
     * @param lfsr0 Initial LFSR value
     * @param lfsr1 Initial LFSR value
     * @param lfsr2 Initial LFSR value
     */
    public GaloisStream(InputStream is, int lfsr0, int lfsr1, int lfsr2) {
        lfsr = new GaloisLFSR(lfsr0, lfsr1, lfsr2);
        innerStream = is;
    }

    @Override
    public int available() throws IOException {
        return innerStream.available();
    }

    @Override
    public void close() throws IOException {
        innerStream.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        innerStream.mark(readlimit);
        lfsr.mark();
    }

    @Override
    public boolean markSupported() {
        return innerStream.markSupported();
    }

    @Override
    public int read() throws IOException {
        int i = innerStream.read();
        if(i == -1) return -1;
        // The byte from next() is sign-extended before the XOR; masking with 0xff returns the
        // result to the 0..255 range, so real data can never look like -1.
        return (i ^ lfsr.next()) & 0xff;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
    
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int l = innerStream.read(b, off, len);
        if(l == -1) return -1;
        
        int end = off + l;
        for(int i = off; i < end; i++) {
            // Only the l bytes actually filled are transformed, starting at off; bytes outside
            // that range keep the keystream untouched.
            b[i] = (byte)((int)b[i] ^ lfsr.next());
        }
        
        return l;
    }

    /**
     * The inner stream and the generator must be rewound together, or later bytes would be XORed
     * with the wrong keystream bytes.
     */
    @Override
    public synchronized void reset() throws IOException {
        innerStream.reset();
        lfsr.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        long l = innerStream.skip(n);
        // The generator advances once per byte actually skipped, not per byte requested, so the
        // bytes that follow still decrypt at the right keystream offset.
        for(int i = 0; i < (int)l; i++) lfsr.next();
        return l;
    }
}
