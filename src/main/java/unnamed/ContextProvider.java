/*
 * Dagger factory whose get builds a new ContextBinding from the ContextSource given by the first
 * provider and ExecutorRegistry's default executor.
 */
package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextProvider implements Factory {
    public final Provider instanceProvider;

    public ContextProvider(Provider provider, Provider secondProvider) {
        this.instanceProvider = provider;
    }

    @Override
    public final Object get() {
        ContextSource source = (ContextSource) this.instanceProvider.get();
        TaskExecutor executor = ExecutorRegistry.defaultExecutor();
        return new ContextBinding(source, executor);
    }
}
