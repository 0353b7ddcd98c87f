package unnamed;

import java.io.IOException;
import com.google.common.base.Preconditions;

public final class Base64Encoder extends rif {
    public Base64Encoder(String name, String chars, Character paddingChar) {
        this(new nbf(name, chars.toCharArray()), paddingChar);
    }

    private Base64Encoder(nbf alphabet, Character paddingChar) {
        super(alphabet, paddingChar);
        // The alphabet must hold exactly 64 symbols, one for each 6-bit value.
        Preconditions.checkArgument(nbf.c(alphabet).length == 64);
    }

    @Override
    public final void a(Appendable appendable, byte[] bytes, int offset, int len) throws IOException {
        int length = bytes.length;
        int index = offset;
        Preconditions.checkPositionIndexes(offset, offset + len, length);
        // Each group of three bytes becomes four 6-bit symbols.
        for (int remaining = len; remaining >= 3; remaining -= 3) {
            // Masking with 255 turns negative bytes into 0..255 so sign bits do not leak into the
            // chunk.
            int first = bytes[index] & 255;
            int second = bytes[index + 1] & 255;
            int third = bytes[index + 2] & 255;
            nbf alphabet = this.f;
            // Example: bytes 0x4D 0x61 0x6E give chunk 0x4D616E and the indices 19, 22, 5, 46.
            int chunk = (first << 16) | (second << 8) | third;
            // The chunk holds only 24 bits, so the top symbol needs no mask.
            appendable.append(alphabet.a(chunk >>> 18));
            appendable.append(this.f.a((chunk >>> 12) & 63));
            appendable.append(this.f.a((chunk >>> 6) & 63));
            appendable.append(this.f.a(chunk & 63));
            index += 3;
        }
        // One or two leftover bytes are passed to e for the tail.
        if (index < offset + len) {
            e(appendable, bytes, index, offset + len - index);
        }
    }
}
