/*
 * Checks that each WithDefaults helper swaps in the default for every argument whose mask bit is
 * set and keeps the others as passed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Test;

public class ArrayUtilsTest {
    @Test
    public void withDefaultsUsesTheDefaultOfEachMaskedArgument() throws IOException {
        // Mask bits 1..32: separator, prefix, postfix, limit, truncated, transform.
        assertEquals("<1, 2>", ArrayUtils.joinToStringWithDefaults(new int[]{1, 2}, "x", "<", ">", 0, "y", null, 1 | 8 | 16 | 32, null));
        int[] filled = new int[3];
        // Mask 4 defaults only the end index to the size 3, so with start 1 indexes 1 and 2 get 7.
        ArrayUtils.fillWithDefaults(filled, 7, 1, 0, 4, null);
        assertArrayEquals(new int[]{0, 7, 7}, filled);
        // Mask 4|8 defaults start and end to 0 and 2 but keeps offset 1, so both values shift
        // right by one.
        int[] copied = ArrayUtils.copyIntoWithDefaults(new int[]{1, 2}, new int[3], 1, 5, 5, 4 | 8, null);
        assertArrayEquals(new int[]{0, 1, 2}, copied);
    }
}
