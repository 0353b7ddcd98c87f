/*
 * Callback with separate entry points for completion, an error and a success value.
 */
package unnamed;

public interface ResultCallback {
    void onComplete();

    void onError(Throwable error);

    void onSuccess(Object result);
}
