/*
 * Dagger factory that builds a new ViewComponent on every get() from ten providers, kept in the
 * constructor's argument order. get() resolves each dependency at once and passes them to the
 * static create, which can also be called directly with values already in hand. Only the lazy
 * dependency waits: it is wrapped so its provider runs on first use.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Providers;
import javax.inject.Provider;

import java.util.concurrent.Executor;

public final class ViewComponentFactory implements Factory {
    public final Provider viewSessionProvider;

    public final Provider contextProvider;

    public final Provider viewSpecProvider;

    public final Provider viewProvider;

    public final Provider viewBinderProvider;

    public final Provider viewCallbacksProvider;

    public final Provider viewObserverProvider;

    public final Provider viewRendererProvider;

    /**
     * Kept as a plain provider; get() wraps it in a Lazy instead of calling it.
     */
    public final Provider lazyDependencyProvider;

    public final Provider executorProvider;

    /**
     * Every parameter is typed Provider, so swapping two of them still compiles and
     * fails only when get() casts them.
     */
    public ViewComponentFactory(
            Provider viewSessionProvider,
            Provider contextProvider,
            Provider viewSpecProvider,
            Provider viewProvider,
            Provider viewBinderProvider,
            Provider viewCallbacksProvider,
            Provider viewObserverProvider,
            Provider viewRendererProvider,
            Provider lazyDependencyProvider,
            Provider executorProvider) {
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
     * Plain construction with no caching: every call returns a fresh ViewComponent, with the
     * arguments passed to its constructor in the same order.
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
            final Lazy lazyDependency,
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

    /**
     * Only the context, renderer and executor go through Provider.get(); the session, spec, view,
     * binder, callbacks and observer providers are cast to their concrete factory or module
     * classes and called directly, so wiring in any other Provider class fails here with
     * ClassCastException.
     */
    @Override
    public final ViewComponent get() {
        // DoubleCheck.lazy calls the adapted provider at most once, on the first Lazy.get(), then
        // returns the cached value; each get() builds a new Lazy, so that cache belongs to one
        // component.
        return create(
                ((ViewSessionFactory) this.viewSessionProvider).get(),
                (Context) contextProvider.get(),
                ((ViewSpecModule) viewSpecProvider).provideViewSpec(),
                ((ViewModule) viewProvider).provideView(),
                ((ViewBinderModule) viewBinderProvider).provideViewBinder(),
                ((ViewCallbacksModule) viewCallbacksProvider).provideViewCallbacks(),
                ((ViewObserverModule) viewObserverProvider).provideViewObserver(),
                (ViewRenderer) viewRendererProvider.get(),
                DoubleCheck.lazy(Providers.asDaggerProvider(lazyDependencyProvider)),
                (Executor) executorProvider.get());
    }


}
