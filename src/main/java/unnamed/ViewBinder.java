package unnamed;

/**
 * Binds a ViewComponent's view.
 */
public interface ViewBinder {
}
