/*
 * Packs a chunk's bytes into a long and reads fixed-width symbol indexes off it, from the top
 * down.
 */
package unnamed;

import java.io.IOException;

/**
 * Base of the app's text encodings of bytes: an alphabet and an optional padding character.
 * Subclasses encode runs of bytes in encodeTo; encodeChunkTo encodes one chunk, which at the tail
 * may be short, and pads it to a full chunk when a padding character is set.
 */
public abstract class BaseEncoder {
    public final EncodingAlphabet alphabet;
    public final Character paddingChar;

    public BaseEncoder(EncodingAlphabet alphabet, Character paddingChar) {
        this.alphabet = alphabet;
        this.paddingChar = paddingChar;
    }

    public abstract void encodeTo(Appendable appendable, byte[] bytes, int offset, int len) throws IOException;

    public final void encodeChunkTo(Appendable appendable, byte[] bytes, int offset, int len) throws IOException {
        // The bytes are read big-endian into one buffer with a zero byte after them, so the last
        // symbol's bits are taken from that zero byte where they run past the input.
        long buffer = 0;
        for (int i = 0; i < len; i++) {
            // The & 255 keeps a negative byte from sign-extending over higher bits. The long holds
            // len+1 bytes, so len must be at most 7.
            buffer = (buffer | (bytes[offset + i] & 255)) << 8;
        }
        // With a 5-bit alphabet and len 1, this is 16 − 5 = 11.
        int firstShift = (len + 1) * 8 - this.alphabet.bitsPerChar;
        int bits = 0;
        // Continuing the example, the shifts are 11 and then 6: two symbols, the second made of
        // three input bits and two zero bits.
        while (bits < len * 8) {
            appendable.append(this.alphabet.encode((int) (buffer >>> (firstShift - bits)) & this.alphabet.mask));
            bits += this.alphabet.bitsPerChar;
        }
        if (this.paddingChar != null) {
            // With 5-byte chunks, bits go from 10 to 40 in steps of 5, adding six padding
            // characters for eight in all.
            while (bits < this.alphabet.bytesPerChunk * 8) {
                appendable.append(this.paddingChar.charValue());
                bits += this.alphabet.bitsPerChar;
            }
        }
    }
}
