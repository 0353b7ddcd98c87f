package unnamed;

/**
 * Predicates over tree leaves, each giving a Boolean.
 */
public final class ScopeResolver {
    private ScopeResolver() {
    }

    public static Object selectByName(String name, ElementTree.Node.Leaf leaf) {
        return name.equals(leaf.getName());
    }

    public static Object selectByScope(String scope, ElementTree.Node.Leaf leaf) {
        return scope.equals(leaf.getScope());
    }
}
