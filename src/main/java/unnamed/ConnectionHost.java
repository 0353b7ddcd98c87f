/*
 * Declares an empty interface whose nested Callbacks is empty too, so both only mark types.
 */
package unnamed;

/**
 * Host of a service connection; Callbacks is what a connection to it reports to.
 */
public interface ConnectionHost {
    interface Callbacks {
    }
}
