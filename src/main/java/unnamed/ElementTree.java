/*
 * Declares nested interfaces, of which only Leaf has members: a name and a scope as strings.
 */
package unnamed;

/**
 * A tree of elements; its leaves carry a name and the scope they belong to.
 */
public interface ElementTree {
    interface Node {
        interface Leaf {
            String getName();

            String getScope();
        }
    }
}
