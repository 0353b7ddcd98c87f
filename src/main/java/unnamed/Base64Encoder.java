/*
 * Encodes bytes as base-64 text. The constructor accepts only a 64-character alphabet. encodeTo
 * turns each full three-byte group into four alphabet symbols, then passes any one- or two-byte
 * tail to encodeChunkTo from the base class.
 */
package unnamed;

import java.io.IOException;
import com.google.common.base.Preconditions;

public final class Base64Encoder extends BaseEncoder {
    public Base64Encoder(String name, String chars, Character paddingChar) {
        this(new EncodingAlphabet(name, chars.toCharArray()), paddingChar);
    }

    private Base64Encoder(EncodingAlphabet alphabet, Character paddingChar) {
        super(alphabet, paddingChar);
        // Any alphabet whose length is not exactly 64 is rejected, because each symbol index is a
        // 6-bit value from 0 to 63.
        Preconditions.checkArgument(EncodingAlphabet.chars(alphabet).length == 64);
    }

    @Override
    public final void encodeTo(Appendable appendable, byte[] bytes, int offset, int len) throws IOException {
        int index = offset;
        Preconditions.checkPositionIndexes(offset, offset + len, bytes.length);
        // Each group of three bytes becomes four 6-bit symbols.
        for (int remaining = len; remaining >= 3; remaining -= 3) {
            // Masking with 255 undoes sign extension, so byte -1 becomes 255 rather than a
            // negative int.
            int first = bytes[index] & 255;
            int second = bytes[index + 1] & 255;
            int third = bytes[index + 2] & 255;
            // Example: bytes 0x4D 0x61 0x6E pack to 0x4D616E. Shifts of 18, 12, 6 and 0, each
            // masked with 63, give the indices 19, 22, 5 and 46.
            int chunk = (first << 16) | (second << 8) | third;
            appendable.append(this.alphabet.encode(chunk >>> 18));
            appendable.append(this.alphabet.encode((chunk >>> 12) & 63));
            appendable.append(this.alphabet.encode((chunk >>> 6) & 63));
            appendable.append(this.alphabet.encode(chunk & 63));
            index += 3;
        }
        // One or two leftover bytes are passed to encodeChunkTo for the tail.
        if (index < offset + len) {
            encodeChunkTo(appendable, bytes, index, offset + len - index);
        }
    }
}
