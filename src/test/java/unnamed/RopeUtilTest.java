/*
 * Tests RopeUtil.concat with lambda ropes answering true or false: a true rope beside another
 * gives that other back itself, and two false ones give a ConcatRope with both in order.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RopeUtilTest {
    private static final Rope EMPTY = () -> true;
    private static final Rope TEXT = () -> false;

    @Test
    public void concatSkipsEmptyRopesAndJoinsOthers() {
        assertSame(TEXT, RopeUtil.concat(EMPTY, TEXT));
        assertSame(TEXT, RopeUtil.concat(TEXT, EMPTY));
        ConcatRope joined = (ConcatRope) RopeUtil.concat(TEXT, TEXT);
        assertSame(TEXT, joined.first);
        assertSame(TEXT, joined.second);
    }
}
