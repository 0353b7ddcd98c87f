package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzo;

import java.util.List;

/**
 * The measurement service as the client calls it: O reads the conditional user properties of a
 * scope and name.
 */
public interface kuj {
    List O(String scope, String name, zzo metadata) throws RemoteException;
}
