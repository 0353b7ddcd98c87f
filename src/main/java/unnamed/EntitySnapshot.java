/*
 * Declares a snapshot's one accessor, which returns the entity as an Object.
 */
package unnamed;

/**
 * A snapshot taken of one entity.
 */
public interface EntitySnapshot {
    Object getEntity();
}
