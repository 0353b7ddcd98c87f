/*
 * Bundles a component's config, the shared dependency and an Android Context in public final
 * fields, which only the constructor sets; none is checked for null.
 */
package unnamed;

import android.content.Context;

/**
 * A component made from its config, the shared dependency and a Context.
 */
public final class ContextComponent {
    public final ComponentConfig config;

    public final SharedDependency shared;

    public final Context context;

    public ContextComponent(ComponentConfig config, SharedDependency shared, Context context) {
        this.config = config;
        this.shared = shared;
        this.context = context;
    }
}
