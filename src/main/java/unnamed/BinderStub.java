/*
 * Base for binder stubs. It registers itself under a descriptor and returns itself as its own
 * binder. It then sends each incoming transaction to the subclass's dispatchTransaction, after
 * Binder's system handling or an interface-token check.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    public BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    public final IBinder asBinder() {
        return this;
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user transaction are system transactions handled by Binder itself
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            // A system code that Binder handles ends here, while an unhandled one still falls
            // through to dispatchTransaction.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the parcel's interface token differs from this stub's
            // descriptor, so dispatchTransaction never sees such calls.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
