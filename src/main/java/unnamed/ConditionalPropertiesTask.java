package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzo;

import java.util.ArrayList;

public final class ConditionalPropertiesTask implements Runnable {
    public final zzo metadata;
    public final String scope;
    public final String name;
    public final znh resultReceiver;
    public final cel client;

    public ConditionalPropertiesTask(cel client, String scope, String name, zzo metadata, znh resultReceiver) {
        this.client = client;
        this.scope = scope;
        this.name = name;
        this.metadata = metadata;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public final void run() {
        // Starts empty so the receiver always gets a list, even when the service is missing or the
        // call fails.
        ArrayList arrayList = new ArrayList();
        try {
            kuj service = cel.w(this.client);
            if (service == null) {
                this.client.zzj().B().c("Failed to get conditional properties; not connected to service", this.scope, this.name);
                return;
            }
            Preconditions.checkNotNull(this.metadata);
            arrayList = jrl.o0(service.O(this.scope, this.name, this.metadata));
            // Reached only after a successful remote call.
            cel.n0(this.client);
        } catch (RemoteException e) {
            this.client.zzj().B().d("Failed to get conditional properties; remote exception", this.scope, this.name, e);
        } finally {
            // Runs on every path, including the early return when not connected, so the receiver
            // is always answered.
            this.client.f().P(this.resultReceiver, arrayList);
        }
    }
}
