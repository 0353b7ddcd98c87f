package unnamed;

/**
 * The binding of a BoundComponent.
 */
public interface ComponentBinding {
}
