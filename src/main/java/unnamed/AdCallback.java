/*
 * Binder interface for reporting a loaded ad, a zze error value or an int error code; each call
 * can throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdCallback extends IInterface {
    void onAdLoaded(LoadedAd ad) throws RemoteException;

    void onAdError(com.google.android.gms.ads.internal.client.zze error)
            throws RemoteException;

    void onErrorCode(int errorCode)
            throws RemoteException;
}
