/*
 * Names the certificates binder interface and its descriptor, the token both ends of a Binder call
 * use to check that they use the same interface.
 */
package unnamed;

import android.os.IInterface;

/**
 * The Google certificates API as a Binder interface: what GoogleCertificatesApiStub.asInterface
 * returns, the stub itself in its own process or a GoogleCertificatesApiProxy to a remote one.
 */
public interface GoogleCertificatesApi extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.IGoogleCertificatesApi";
}
