package unnamed;

/**
 * The source a ContextBinding binds.
 */
public interface ContextSource {
}
