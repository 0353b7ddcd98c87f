/*
 * Dagger factory that builds a new ContextComponent on every get() from a config, the
 * SharedDependencies singleton and a context.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextComponentFactory implements Factory {

    public final Provider configProvider;

    public final Provider contextProvider;

    public ContextComponentFactory(Provider configProvider, Provider unusedProvider, Provider contextProvider) {
        super();
        this.configProvider = configProvider;
        this.contextProvider = contextProvider;
    }


    @Override
    public final ContextComponent get() {
        ComponentConfig config = (ComponentConfig) configProvider.get();
        SharedDependency shared = SharedDependencies.getInstance();
        // contextProvider is never asked to provide; it must itself be a ContextHolder, or this
        // cast throws ClassCastException.
        Context context = ((ContextHolder) contextProvider).getContext();
        return new ContextComponent(config, shared, context);
    }
}
