package unnamed;

/**
 * The source a BoundComponent is bound to.
 */
public interface ComponentSource {
}
