/*
 * Declares a module contract that supplies the ViewBinder for a ViewComponent.
 */
package unnamed;

/**
 * Provides a view's binder.
 */
public interface ViewBinderModule {
    ViewBinder provideViewBinder();
}
