package unnamed;

/**
 * The config of a ContextComponent.
 */
public interface ComponentConfig {
}
