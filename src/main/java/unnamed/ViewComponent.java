/*
 * Bundles everything one view needs into a single immutable holder: session, context, spec, view,
 * binder, callbacks, observer and renderer, plus a dagger Lazy and an Executor. Every field is
 * public and final, assigned once in the constructor with no checks. Any value, null included, is
 * kept exactly as passed. The Lazy defers creating its dependency until get() is first called.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import dagger.Lazy;

import java.util.concurrent.Executor;

/**
 * A view's component: its session, context, spec, view, binder, callbacks, observer, renderer, a
 * lazily resolved dependency and an executor.
 */
public final class ViewComponent {
    public final ViewSession viewSession;
    public final Context context;
    public final ViewSpec viewSpec;
    public final View view;
    public final ViewBinder viewBinder;
    public final ViewCallbacks viewCallbacks;
    public final ViewObserver viewObserver;
    public final ViewRenderer viewRenderer;
    public final Lazy lazyDependency;
    public final Executor executor;

    public ViewComponent(ViewSession viewSession, Context context, ViewSpec viewSpec, View view, ViewBinder viewBinder,
            ViewCallbacks viewCallbacks, ViewObserver viewObserver, ViewRenderer viewRenderer, Lazy lazyDependency,
            Executor executor) {
        this.viewSession = viewSession;
        this.context = context;
        this.viewSpec = viewSpec;
        this.view = view;
        this.viewBinder = viewBinder;
        this.viewCallbacks = viewCallbacks;
        this.viewObserver = viewObserver;
        this.viewRenderer = viewRenderer;
        this.lazyDependency = lazyDependency;
        this.executor = executor;
    }
}
