package unnamed;

/**
 * Observes a ViewComponent's view.
 */
public interface ViewObserver {
}
