/*
 * Wraps a remote binder for the certificates interface and passes the interface's descriptor to
 * RemoteProxyBase.
 */
package unnamed;

import android.os.IBinder;

/**
 * Proxy to a remote Google certificates API binder.
 */
public final class GoogleCertificatesApiProxy extends RemoteProxyBase implements GoogleCertificatesApi {
    public GoogleCertificatesApiProxy(IBinder binder) {
        super(binder, DESCRIPTOR);
    }
}
