/*
 * Declares the two calls an adapter's initialisation makes back; both may throw RemoteException
 * because they cross a Binder interface.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback of an ad adapter's initialisation, called through a Binder interface.
 */
public interface AdapterInitCallback extends IInterface {
    void onStatusReceived(String status) throws RemoteException;

    void onFinished() throws RemoteException;
}
