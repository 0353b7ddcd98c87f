/*
 * Drives binder stubs and a proxy through Robolectric parcels. The billing-override callback stub
 * must record a result only for transaction code 1 carrying its own interface token, and must
 * report a wrong token or unread trailing data back through the reply. The adapter-initialization
 * proxy must send each call as a one-way transaction. Requests are built as an interface token
 * followed by int arguments, and failures are read back the way a remote caller sees them, from
 * the reply parcel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderCallsTest {
    private static final String BILLING_CALLBACK =
            "com.google.android.apps.play.billingtestcompanion.aidl.IBillingOverrideServiceCallback";

    private static final class ResultRecorder extends BillingOverrideCallbackStub {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onResult(int resultCode) {
            results.add(resultCode);
        }
    }

    /**
     * The token is written first because the stub checks it before reading any int argument.
     */
    private static Parcel call(String descriptor, int... values) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        for (int value : values) {
            data.writeInt(value);
        }
        return data;
    }

    @Test
    public void billingOverrideResultIsPassedOn() throws Exception {
        ResultRecorder callback = new ResultRecorder();
        // Code 1 is handled and recorded; code 2 is not handled, so transact returns false and 8
        // never reaches onResult.
        assertTrue(callback.transact(1, call(BILLING_CALLBACK, 7), null, 0));
        assertFalse(callback.transact(2, call(BILLING_CALLBACK, 8), null, 0));
        assertEquals(List.of(7), callback.results);
    }

    /** What a caller in another process gets back: the exception the stub wrote to the reply. */
    private static Exception replyException(BinderStub stub, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        // With a reply parcel supplied, the failures tested here come back through readException
        // on the reply rather than as a throw from transact.
        stub.transact(1, data, reply, 0);
        try {
            reply.readException();
            return null;
        } catch (Exception e) {
            return e;
        } finally {
            reply.recycle();
        }
    }

    @Test
    public void billingOverrideRejectsAnotherInterfaceOrUnreadData() throws Exception {
        ResultRecorder callback = new ResultRecorder();
        // A different token fails with SecurityException; a second int that the call never reads
        // fails with BadParcelableException.
        assertTrue(replyException(callback, call("other.Interface", 7)) instanceof SecurityException);
        assertTrue(replyException(callback, call(BILLING_CALLBACK, 7, 9)) instanceof BadParcelableException);
        // Neither rejected call may reach onResult, even though both carry a valid first int of 7.
        assertTrue(callback.results.isEmpty());
    }

    @Test
    public void adapterInitCallbackSendsOneWayTransactions() throws Exception {
        String descriptor = "com.google.android.gms.ads.internal.initialization.IAdapterInitializationCallback";
        List<String> received = new ArrayList<>();
        // This local binder records each transaction's code and flags, and for code 3 also the
        // string argument it reads.
        BinderStub remote = new BinderStub(descriptor) {
            @Override
            public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                received.add(code + "/" + flags + (code == 3 ? "/" + data.readString() : ""));
                return true;
            }
        };
        AdapterInitCallbackProxy proxy = new AdapterInitCallbackProxy(remote);
        proxy.onStatusReceived("ready");
        proxy.onFinished();
        // onStatusReceived maps to code 3 with its string and onFinished to code 2 with no
        // payload, both flagged FLAG_ONEWAY and in call order.
        assertEquals(List.of("3/" + IBinder.FLAG_ONEWAY + "/ready", "2/" + IBinder.FLAG_ONEWAY), received);
    }
}
