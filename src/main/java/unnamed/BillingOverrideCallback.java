/*
 * One-method callback that hands back the integer result code of a billing override request.
 */
package unnamed;

/**
 * Receives the result code of a billing override request.
 */
public interface BillingOverrideCallback {
    void onResult(int resultCode);
}
