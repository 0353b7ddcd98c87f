package unnamed;

/**
 * The session a ViewComponent belongs to.
 */
public interface ViewSession {
}
