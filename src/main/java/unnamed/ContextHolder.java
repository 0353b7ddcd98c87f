/*
 * Wraps one Context as a javax.inject Provider, so it can go where a Provider<Context> is
 * expected; get and getContext both return that context. The static app and current use no
 * instance and return the application context from AppContext.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

/**
 * Holds a Context and provides it.
 */
public class ContextHolder implements Provider<Context> {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    /** The application's context. */
    public static Context app() {
        return AppContext.get();
    }

    /** The context to read resources with: the application's. */
    public static Context current() {
        // Returns the same as app, not a holder's own context.
        return AppContext.get();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Context get() {
        return context;
    }
}
