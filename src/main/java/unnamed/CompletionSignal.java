/*
 * Lets a pending result be ended with an error through its single fail method.
 */
package unnamed;

/**
 * Completes a pending result; fail ends it with an error.
 */
public interface CompletionSignal {
    void fail(Exception error);
}
