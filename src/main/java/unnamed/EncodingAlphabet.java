/*
 * Holds an alphabet's characters and the figures an encoder needs to cut bytes into symbols: bits
 * per symbol, a mask that keeps those bits, and bytes per chunk.
 */
package unnamed;

/**
 * An encoding alphabet whose size is a power of two: each symbol stands for log2(size) bits, and a
 * chunk is the fewest whole bytes that fill whole symbols (3 bytes for 64 symbols).
 */
public final class EncodingAlphabet {
    public final String name;
    private final char[] chars;
    final int bitsPerChar;
    final int mask;
    final int bytesPerChunk;

    public EncodingAlphabet(String name, char[] chars) {
        this.name = name;
        this.chars = chars;
        // Needs a length that is a power of two: 64 characters give 6 bits.
        this.bitsPerChar = Integer.numberOfTrailingZeros(chars.length);
        // 64 characters give mask 63, the low six bits.
        this.mask = chars.length - 1;
        // Divides out the factors of two, giving bits / gcd(bits, 8): 6 gives 3 bytes, 5 gives 5,
        // 4 gives 1.
        this.bytesPerChunk = this.bitsPerChar >> Integer.numberOfTrailingZeros(this.bitsPerChar);
    }

    public static char[] chars(EncodingAlphabet alphabet) {
        // Returns the array itself, so writing to it changes the alphabet.
        return alphabet.chars;
    }

    public char encode(int bits) {
        // bits must be below the length, or the array index throws; masking with mask first keeps
        // it in range.
        return this.chars[bits];
    }
}
