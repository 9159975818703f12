package SelmeVel.trfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** Test vector from the package notes: these seeds scramble "ID3\3\0\0\0\0" into SCRAMBLED. */
public class GaloisStreamTest {

    static final byte[] PLAIN = {'I', 'D', '3', 3, 0, 0, 0, 0};
    static final byte[] SCRAMBLED = {(byte) 0xa3, 0x42, 0x6a, (byte) 0x85, 0x17, (byte) 0xfb, (byte) 0xc1, (byte) 0xbe};

    static GaloisStream stream() {
        return new GaloisStream(new ByteArrayInputStream(SCRAMBLED), 0x01234567, 0x02345678, 0x03456789);
    }

    @Test
    public void blockReadUnscrambles() throws Exception {
        byte[] b = new byte[8];
        assertEquals(8, stream().read(b));
        assertArrayEquals(PLAIN, b);
    }

    @Test
    public void singleByteReadUnscramblesToUnsignedBytes() throws Exception {
        GaloisStream in = stream();
        for (int i = 0; i < PLAIN.length; i++) assertEquals(PLAIN[i] & 0xff, in.read());
        assertEquals(-1, in.read());
    }

    @Test
    public void skipAdvancesTheKeystream() throws Exception {
        GaloisStream in = stream();
        assertEquals(4, in.skip(4));
        byte[] b = new byte[4];
        in.read(b, 0, 4);
        assertArrayEquals(new byte[4], b);
    }
}
