/*
 * Tests SingleElementList built from a value and an index: get returns the value at that index and
 * null elsewhere, size is 1, iteration yields the value once, and set throws
 * IllegalStateException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import org.junit.Test;

public class SingleElementListTest {
    @Test
    public void holdsOneValueAtItsIndex() {
        SingleElementList list = new SingleElementList("v", 4);
        assertEquals("v", list.get(4));
        assertNull(list.get(0));
        assertEquals(1, list.size());
        Iterator it = list.iterator();
        assertEquals("v", it.next());
        assertFalse(it.hasNext());
    }

    @Test(expected = IllegalStateException.class)
    public void setAlwaysFails() {
        new SingleElementList("v", 0).set(0, "w");
    }
}
