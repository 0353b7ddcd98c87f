/*
 * Reports any connection failure to the CompletionSignal as a new RuntimeException with a fixed
 * message; the ConnectionResult's error code is not passed along.
 */
package unnamed;

import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.ConnectionResult;

public final class ConnectionFailedListener implements BaseGmsClient.BaseOnConnectionFailedListener {

    public final CompletionSignal callback;

    public ConnectionFailedListener(ConnectionOwner owner, CompletionSignal callback) {
        this.callback = callback;
    }


    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        this.callback.fail(new RuntimeException("Connection failed."));
    }

}
