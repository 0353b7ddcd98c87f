/*
 * Single-method interface whose zzs takes no arguments and returns nothing.
 */
package unnamed;

public interface SignalListener {
    void zzs();
}
