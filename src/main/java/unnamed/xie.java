package unnamed;

import android.os.IInterface;

/**
 * The Google certificates API as a Binder interface: what GoogleCertificatesApiStub.asInterface
 * returns, the stub itself in its own process or a bge proxy to a remote one.
 */
public interface xie extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.IGoogleCertificatesApi";
}
