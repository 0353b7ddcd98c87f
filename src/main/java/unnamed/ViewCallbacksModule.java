/*
 * Declares a module contract that supplies the ViewCallbacks for a ViewComponent.
 */
package unnamed;

/**
 * Provides a view's callbacks.
 */
public interface ViewCallbacksModule {
    ViewCallbacks provideViewCallbacks();
}
