/*
 * Declares a module contract that supplies the ViewSpec for a ViewComponent.
 */
package unnamed;

/**
 * Provides the spec of a view.
 */
public interface ViewSpecModule {
    ViewSpec provideViewSpec();
}
