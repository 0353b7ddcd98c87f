package unnamed;

/**
 * The dependency that every ContextComponent shares; SharedDependencies holds the one instance.
 */
public final class SharedDependency {
    SharedDependency() {
    }
}
