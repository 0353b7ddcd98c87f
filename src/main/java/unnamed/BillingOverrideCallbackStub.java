/*
 * Receives binder calls for the billing override callback interface. Transaction code 1 carries
 * one int, which is passed to onResult. Any other code returns false, meaning the call was not
 * handled.
 */
package unnamed;

import android.os.Parcel;

public abstract class BillingOverrideCallbackStub extends BinderStub implements BillingOverrideCallback {
    public BillingOverrideCallbackStub() {
        super("com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        int resultCode = data.readInt();
        ParcelChecks.ensureConsumed(data);
        onResult(resultCode);
        return true;
    }
}
