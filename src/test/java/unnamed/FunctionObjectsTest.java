/*
 * Calls small function objects directly through invoke: NamedSelector and ScopeMapper test a
 * leaf's name or scope, and BooleanArgMapper turns an argument value into a boolean.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FunctionObjectsTest {
    private static ElementTree.Node.Leaf leaf(String name, String scope) {
        return new ElementTree.Node.Leaf() {
            public String getName() { return name; }
            public String getScope() { return scope; }
        };
    }

    @Test
    public void selectorsMatchNameOrScope() {
        assertEquals(true, new NamedSelector("a").invoke(leaf("a", "s")));
        assertEquals(false, new NamedSelector("b").invoke(leaf("a", "s")));
        assertEquals(true, new ScopeMapper("s").invoke(leaf("a", "s")));
    }

    @Test
    public void booleanArgMapperCountsEmptyOnlyWhenAllowed() {
        ArgValue empty = () -> "";
        assertEquals(true, new BooleanArgMapper(true).invoke(empty));
        assertEquals(false, new BooleanArgMapper(false).invoke(empty));
        // An empty string counts as true only when the mapper is built with true; a null value is
        // false even then.
        assertEquals(false, new BooleanArgMapper(true).invoke((ArgValue) () -> null));
    }
}
