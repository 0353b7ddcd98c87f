package unnamed;

/**
 * The spec of a ViewComponent's view.
 */
public interface ViewSpec {
}
