package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class GoogleCertificatesApiStub extends BinderStub implements xie {
    /**
     * Returns null for a null binder. A same-process implementation is returned directly;
     * otherwise the binder is wrapped in a bge proxy.
     */
    public static xie asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
        if (queryLocalInterface instanceof xie) {
            return (xie) queryLocalInterface;
        }
        return new bge(binder);
    }

    protected GoogleCertificatesApiStub() {
        super(DESCRIPTOR);
    }
}
