/*
 * Receives a long value together with two boolean flags in one call.
 */
package unnamed;

public interface FlagCallback {
    void onFlagsChanged(long value, boolean primary, boolean secondary);
}
