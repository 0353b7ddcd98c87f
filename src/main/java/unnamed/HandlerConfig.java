/*
 * Declares no members, so its values, such as HandlerDefaults.DEFAULT, differ only by identity.
 */
package unnamed;

public interface HandlerConfig {
}
