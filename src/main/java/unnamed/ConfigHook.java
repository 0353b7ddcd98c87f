/*
 * Declares an empty interface: implementing it adds no methods, so it only marks a type.
 */
package unnamed;

public interface ConfigHook {
}
