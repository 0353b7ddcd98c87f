/*
 * Checks MoreObjects. toStringHelper prints the simple class name, then the fields in insertion
 * order and arrays by content, dropping null values once omitNullValues is set. firstNonNull falls
 * back to its second argument and throws when both are null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreObjectsTest {
    @Test
    public void toStringHelperPrintsInOrderAndOmitsOnlyNullObjects() {
        String text = MoreObjects.toStringHelper(new MoreObjectsTest())
                .add("name", "a")
                .add("gone", (Object) null)
                .add("count", 3)
                .addValue(new int[]{1, 2})
                .omitNullValues()
                .toString();
        // omitNullValues is called after the null was added and still drops it, so the filter
        // applies when toString runs.
        assertEquals("MoreObjectsTest{name=a, count=3, [1, 2]}", text);
    }

    @Test
    public void firstNonNullFallsBackToSecond() {
        assertEquals("b", MoreObjects.firstNonNull(null, "b"));
    }

    @Test(expected = NullPointerException.class)
    public void firstNonNullThrowsWhenBothAreNull() {
        MoreObjects.firstNonNull(null, null);
    }
}
