package unnamed;

import android.content.Context;

public final class ContextComponentFactory implements DependencyFactory {

    public final DependencyProvider configProvider;

    public final DependencyProvider contextProvider;

    public ContextComponentFactory(DependencyProvider configProvider, DependencyProvider unusedProvider, DependencyProvider contextProvider) {
        super();
        this.configProvider = configProvider;
        this.contextProvider = contextProvider;
    }


    @Override
    public final ContextComponent get() {
        ComponentConfig config = (ComponentConfig) configProvider.get();
        SharedDependency shared = SharedDependencies.getInstance();
        // The provider is cast to ContextHolder instead of calling get(), so any other provider
        // type fails here with ClassCastException.
        Context context = ((ContextHolder) contextProvider).getContext();
        return new ContextComponent(config, shared, context);
    }
}
