/*
 * Declares a module contract that supplies the ViewObserver for a ViewComponent.
 */
package unnamed;

/**
 * Provides a view's observer.
 */
public interface ViewObserverModule {
    ViewObserver provideViewObserver();
}
