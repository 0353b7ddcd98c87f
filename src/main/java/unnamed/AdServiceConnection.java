/*
 * Abstract type combining ConnectionHost callbacks with Android's ServiceConnection, declaring no
 * members.
 */
package unnamed;

import android.content.ServiceConnection;

public abstract class AdServiceConnection implements ConnectionHost.Callbacks, ServiceConnection {
}
