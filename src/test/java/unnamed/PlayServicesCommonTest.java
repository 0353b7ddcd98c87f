/*
 * Covers Play services binder and parcel helpers under Robolectric. asInterface returns a local
 * stub unchanged, wraps any other binder in a proxy that hands back that same binder, and maps
 * null to null. The client-options creator reads a SafeParcel object by field id in any order,
 * ignoring ids it does not map and stopping at the object's end. The test checks the result
 * through its private fields by reflection. A connection-failure listener reports a failed
 * connection as an exception to its error consumer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.zzo;
import com.google.android.gms.dynamic.ObjectWrapper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesCommonTest {

    @Test
    public void asInterfaceGivesTheLocalStubOrAProxy() {
        // A stub created in this process; asInterface hands it back as is rather than wrapping it.
        GoogleCertificatesApiStub local = new GoogleCertificatesApiStub() {
            @Override
            public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                return false;
            }
        };
        assertSame(local, GoogleCertificatesApiStub.asInterface(local));
        // A plain Binder has no local interface attached, so asInterface has to wrap it in a
        // proxy.
        Binder remote = new Binder();
        GoogleCertificatesApi proxy = GoogleCertificatesApiStub.asInterface(remote);
        assertTrue(proxy instanceof GoogleCertificatesApiProxy);
        assertSame(remote, proxy.asBinder());
        assertNull(GoogleCertificatesApiStub.asInterface(null));
    }

    /**
     * Reads a private field by name from the object's own class only, since getDeclaredField does
     * not search superclasses.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void clientOptionsAreReadByFieldIdSkippingUnknownIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves the header and finishObjectHeader fills in the size, which is
        // how the reader finds where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Fields are written out of id order, and id 9 is included, so the test shows that reading
        // goes by id and skips unknown ids.
        SafeParcelWriter.writeBoolean(parcel, 6, true);
        SafeParcelWriter.writeString(parcel, 1, "pdb.app", false);
        SafeParcelWriter.writeBoolean(parcel, 2, true);
        SafeParcelWriter.writeInt(parcel, 9, 42);
        // The context travels as an IBinder from ObjectWrapper, and the creator must unwrap it to
        // the very same Context object.
        SafeParcelWriter.writeIBinder(parcel, 4, ObjectWrapper.wrap(context).asBinder(), false);
        SafeParcelWriter.writeBoolean(parcel, 5, true);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // A trailing int after the object lets the test check that reading stopped exactly at the
        // object's end.
        parcel.writeInt(99);
        // Rewinds so the creator starts reading at the header.
        parcel.setDataPosition(0);

        zzo options = (zzo) new ClientOptionsCreator().createFromParcel(parcel);

        assertEquals("pdb.app", field(options, "zza"));
        assertEquals(true, field(options, "zzb"));
        // Id 3 was never written, so that field keeps its default of false.
        assertEquals(false, field(options, "zzc"));
        assertSame(context, field(options, "zzd"));
        assertEquals(true, field(options, "zze"));
        assertEquals(true, field(options, "zzf"));
        // Reading stops at the object's end.
        assertEquals(99, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void connectionFailureFailsTheSignal() {
        List<Exception> errors = new ArrayList<>();
        new ConnectionFailedListener(null, errors::add).onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof RuntimeException);
        // The message is fixed and does not include the NETWORK_ERROR code.
        assertEquals("Connection failed.", errors.get(0).getMessage());
    }
}
