/*
 * Static helper that builds a new BoundComponent from a source and a binding.
 */
package unnamed;

import dagger.internal.Factory;

public abstract class BoundComponentFactory implements Factory {

    public static BoundComponent create(final ComponentSource source, final ComponentBinding binding) {
        return new BoundComponent(source, binding);
    }
}
