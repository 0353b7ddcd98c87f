/*
 * Encodes bytes with the standard alphabet and '=' padding, checking that encoding starts at the
 * given offset and that a range past the end throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Test;

public class Base64EncoderTest {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static String encode(byte[] bytes, int offset, int len) throws IOException {
        StringBuilder out = new StringBuilder();
        new Base64Encoder("base64()", ALPHABET, '=').encodeTo(out, bytes, offset, len);
        return out.toString();
    }

    @Test
    public void encodesFromTheOffsetItIsGiven() throws IOException {
        // Offset 2 and length 4 select "Many"; its 32 bits fill six digits, and two padding
        // characters complete the group.
        assertEquals("TWFueQ==", encode("xxManyzz".getBytes("US-ASCII"), 2, 4));
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void rejectsARangePastTheEnd() throws IOException {
        // Offset 2 plus length 3 reaches index 5 of a 4-byte array.
        encode(new byte[4], 2, 3);
    }
}
