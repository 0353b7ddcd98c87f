package unnamed;

/**
 * Callbacks of a ViewComponent's view.
 */
public interface ViewCallbacks {
}
