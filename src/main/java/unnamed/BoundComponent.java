/*
 * An immutable pair of a ComponentSource and its ComponentBinding. Both public final fields are
 * set once in the constructor, and either may be null.
 */
package unnamed;

/**
 * A component bound to its source.
 */
public final class BoundComponent {
    public final ComponentSource source;

    public final ComponentBinding binding;

    public BoundComponent(ComponentSource source, ComponentBinding binding) {
        this.source = source;
        this.binding = binding;
    }
}
