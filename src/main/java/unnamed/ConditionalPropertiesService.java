/*
 * Declares one remote read of the conditional user properties for a scope and name, with a
 * metadata object.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzo;

import java.util.List;

/**
 * The measurement service as the client calls it: getConditionalUserProperties reads the conditional user properties of a
 * scope and name.
 */
public interface ConditionalPropertiesService {
    /**
     * Returns a raw List, so callers cast its elements; a failed remote call surfaces as
     * RemoteException.
     */
    List getConditionalUserProperties(String scope, String name, zzo metadata) throws RemoteException;
}
