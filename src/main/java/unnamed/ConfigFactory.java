package unnamed;

/**
 * ConfigHook implementation with no fields or methods of its own.
 */
public final class ConfigFactory implements ConfigHook {
    public ConfigFactory(ConfigSource source) {
    }
}
