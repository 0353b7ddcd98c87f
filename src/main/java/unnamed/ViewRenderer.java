package unnamed;

/**
 * Renders a ViewComponent's view.
 */
public interface ViewRenderer {
}
