/*
 * Produces a keystream one byte at a time from three 32-bit Galois linear feedback shift
 * registers. For each bit, the low bit of the first register decides which of the other two is
 * stepped, and the output bit is the XOR of those two registers' low bits. mark saves the three
 * register values and reset restores them, so a byte sequence can be replayed; the constructor's
 * seeds act as the initial mark.
 */
package SelmeVel.trfs;

import java.util.Date;

public class GaloisLFSR {

    private int lfsr0;
    private int lfsr1;
    private int lfsr2;
    
    private int markLfsr0;
    private int markLfsr1;
    private int markLfsr2;
    
    public GaloisLFSR(int lfsr0, int lfsr1, int lfsr2) {
        this.markLfsr0 = this.lfsr0 = lfsr0;
        this.markLfsr1 = this.lfsr1 = lfsr1;
        this.markLfsr2 = this.lfsr2 = lfsr2;
    }
    
    public final byte next() {
    int stem,bit,ret=0;
            
	for(stem=0;stem<8;stem++) {
		// -(x&1) is all ones when the low bit is 1 and zero otherwise, so the tap mask is XORed in
		// only when a 1 is shifted out; the unsigned shift keeps the top bit from being
		// sign-filled.
		lfsr0=(lfsr0>>>1)^(-(lfsr0&1)&0x40000031);
		
		if((lfsr0&1)==1) {
			lfsr1=(lfsr1>>>1)^(-(lfsr1&1)&0xd0000001);
		} else {
			lfsr2=(lfsr2>>>1)^(-(lfsr2&1)&0x80200003);
                }
                
		bit=(lfsr1^lfsr2)&1;
		// Bits enter from the right, so the first bit generated ends up as the byte's most
		// significant bit.
		ret=(ret<<1)|bit;
	}

        return (byte)ret;
    }
    
    public final void mark()
    {
        markLfsr0 = lfsr0;
        markLfsr1 = lfsr1;
        markLfsr2 = lfsr2;
    }
    
    public final void reset()
    {
        lfsr0 = markLfsr0;
        lfsr1 = markLfsr1;
        lfsr2 = markLfsr2;
    }
    
    /**
     * Returns elapsed wall-clock milliseconds and advances the register state by nBytes bytes.
     */
    public final int benchmark(int nBytes)
    {
        long start = new Date().getTime();
        for (int i=0; i<nBytes; i++)
            next();
        long end = new Date().getTime();
        
        return (int) (end - start);
    }
}
