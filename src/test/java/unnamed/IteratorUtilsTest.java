/*
 * Checks the iterator helpers against real collections. removeNext takes and removes the first
 * element, or gives null when the iterator is empty. clearIterator removes whatever the iterator
 * has left. addAllFrom adds every remaining element and reports whether the target changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class IteratorUtilsTest {
    @Test
    public void removeNextTakesTheHeadAndNullWhenEmpty() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        assertEquals("a", IteratorUtils.removeNext(list.iterator()));
        // The element is removed from the list behind the iterator, not only skipped.
        assertEquals(Arrays.asList("b"), list);
        assertNull(IteratorUtils.removeNext(new ArrayList<String>().iterator()));
    }

    @Test
    public void clearIteratorRemovesEverythingLeft() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        IteratorUtils.clearIterator(list.iterator());
        assertTrue(list.isEmpty());
    }

    @Test
    public void addAllFromReportsWhetherTheCollectionChanged() {
        Set<String> set = new HashSet<>(Arrays.asList("a"));
        assertTrue(IteratorUtils.addAllFrom(set, Arrays.asList("a", "b").iterator()));
        // The set already holds "b", so adding it again changes nothing and the result is false.
        assertFalse(IteratorUtils.addAllFrom(set, Arrays.asList("b").iterator()));
        assertEquals(2, set.size());
    }
}
