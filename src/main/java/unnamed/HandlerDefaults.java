/*
 * Holds one shared HandlerConfig with no behaviour; the private constructor prevents instances.
 */
package unnamed;

public final class HandlerDefaults {
    public static final HandlerConfig DEFAULT = new HandlerConfig() {
    };

    private HandlerDefaults() {
    }
}
