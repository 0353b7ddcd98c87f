package unnamed;

/**
 * Holds the one SharedDependency.
 */
public final class SharedDependencies {
    private static final SharedDependency INSTANCE = new SharedDependency();

    private SharedDependencies() {
    }

    public static SharedDependency getInstance() {
        return INSTANCE;
    }
}
