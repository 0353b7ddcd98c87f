package unnamed;

import android.content.Context;
import android.view.View;

import java.util.concurrent.Executor;

/**
 * Resolves all ten dependencies on every get() and builds a fresh ViewComponent, with nothing
 * cached between calls.
 */
public final class ViewComponentFactory implements DependencyFactory {
    public final DependencyProvider viewSessionProvider;

    public final DependencyProvider contextProvider;

    public final DependencyProvider viewSpecProvider;

    public final DependencyProvider viewProvider;

    public final DependencyProvider viewBinderProvider;

    public final DependencyProvider viewCallbacksProvider;

    public final DependencyProvider viewObserverProvider;

    public final DependencyProvider viewRendererProvider;

    public final DependencyProvider lazyDependencyProvider;

    public final DependencyProvider executorProvider;

    /**
     * Every parameter is typed DependencyProvider, so swapping two of them still compiles and
     * fails only when get() casts them.
     */
    public ViewComponentFactory(
            DependencyProvider viewSessionProvider,
            DependencyProvider contextProvider,
            DependencyProvider viewSpecProvider,
            DependencyProvider viewProvider,
            DependencyProvider viewBinderProvider,
            DependencyProvider viewCallbacksProvider,
            DependencyProvider viewObserverProvider,
            DependencyProvider viewRendererProvider,
            DependencyProvider lazyDependencyProvider,
            DependencyProvider executorProvider) {
        this.viewSessionProvider = viewSessionProvider;
        this.contextProvider = contextProvider;
        this.viewSpecProvider = viewSpecProvider;
        this.viewProvider = viewProvider;
        this.viewBinderProvider = viewBinderProvider;
        this.viewCallbacksProvider = viewCallbacksProvider;
        this.viewObserverProvider = viewObserverProvider;
        this.viewRendererProvider = viewRendererProvider;
        this.lazyDependencyProvider = lazyDependencyProvider;
        this.executorProvider = executorProvider;
    }

    /**
     * A static entry for callers that already hold resolved values; get() routes through it too.
     */
    public static ViewComponent create(
            final ViewSession viewSession,
            final Context context,
            final ViewSpec viewSpec,
            final View view,
            final ViewBinder viewBinder,
            final ViewCallbacks viewCallbacks,
            final ViewObserver viewObserver,
            final ViewRenderer viewRenderer,
            final LazyDependency lazyDependency,
            final Executor executor) {
        return new ViewComponent(
                viewSession,
                context,
                viewSpec,
                view,
                viewBinder,
                viewCallbacks,
                viewObserver,
                viewRenderer,
                lazyDependency,
                executor);
    }

    @Override
    public final ViewComponent get() {
        // Arguments are evaluated left to right, so the providers are consulted in this order.
        // Most are cast to concrete module or factory types, so a provider of another type fails
        // here with ClassCastException, not in the constructor. The lazy dependency is wrapped
        // rather than resolved through get().
        return create(
                ((ViewSessionFactory) this.viewSessionProvider).get(),
                (Context) contextProvider.get(),
                ((ViewSpecModule) viewSpecProvider).provideViewSpec(),
                ((ViewModule) viewProvider).provideView(),
                ((ViewBinderModule) viewBinderProvider).provideViewBinder(),
                ((ViewCallbacksModule) viewCallbacksProvider).provideViewCallbacks(),
                ((ViewObserverModule) viewObserverProvider).provideViewObserver(),
                (ViewRenderer) viewRendererProvider.get(),
                LazyDependencies.of(ProviderAdapters.wrap(lazyDependencyProvider)),
                (Executor) executorProvider.get());
    }


}
