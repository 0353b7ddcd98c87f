package unnamed;

/**
 * The owner of a service connection, as ConnectionFailedListener is given it.
 */
public interface ConnectionOwner {
}
