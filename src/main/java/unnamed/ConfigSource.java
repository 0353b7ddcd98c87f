/*
 * Declares an empty interface that only marks the types implementing it, adding no methods.
 */
package unnamed;

public interface ConfigSource {
}
