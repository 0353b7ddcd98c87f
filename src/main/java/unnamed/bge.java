package unnamed;

import android.os.IBinder;

/**
 * Proxy to a remote Google certificates API binder.
 */
public final class bge extends RemoteProxyBase implements xie {
    public bge(IBinder binder) {
        super(binder, DESCRIPTOR);
    }
}
