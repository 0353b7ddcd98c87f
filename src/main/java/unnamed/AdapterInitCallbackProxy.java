/*
 * Client-side binder proxy that sends adapter initialization callbacks to the remote object as
 * one-way transactions, using the interface descriptor passed to the base class.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdapterInitCallbackProxy extends RemoteProxyBase implements AdapterInitCallback {
    public AdapterInitCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
    }

    @Override
    public final void onStatusReceived(String status) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeString(status);
        // Code 3 carries the status string, while onFinished sends code 2 with nothing added
        // beyond what obtainData writes.
        transactOneway(3, parcel);
    }

    @Override
    public final void onFinished() throws RemoteException {
        transactOneway(2, obtainData());
    }
}
