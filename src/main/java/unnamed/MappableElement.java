package unnamed;

/**
 * An element known by its name.
 */
public interface MappableElement {
    String getName();
}
