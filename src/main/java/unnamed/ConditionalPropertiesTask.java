/*
 * A Runnable that asks the connected measurement service for the conditional user properties
 * matching scope and name. It hands a list to resultReceiver through the client's sender from a
 * finally block. If there is no service or a RemoteException occurs, the list is still the empty
 * one created at the start. The service call is recorded only after the remote call returns.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzo;

import java.util.ArrayList;

public final class ConditionalPropertiesTask implements Runnable {
    public final zzo metadata;
    public final String scope;
    public final String name;
    public final ResultListReceiver resultReceiver;
    public final MeasurementServiceClient client;

    public ConditionalPropertiesTask(MeasurementServiceClient client, String scope, String name, zzo metadata, ResultListReceiver resultReceiver) {
        this.client = client;
        this.scope = scope;
        this.name = name;
        this.metadata = metadata;
        this.resultReceiver = resultReceiver;
    }

    @Override
    public final void run() {
        ArrayList arrayList = new ArrayList();
        try {
            ConditionalPropertiesService service = MeasurementServiceClient.service(this.client);
            if (service == null) {
                this.client.log().error().write("Failed to get conditional properties; not connected to service", this.scope, this.name);
                return;
            }
            // A null metadata throws here. The finally block still sends the empty list, and then
            // the exception propagates.
            Preconditions.checkNotNull(this.metadata);
            arrayList = MeasurementLists.toResultList(service.getConditionalUserProperties(this.scope, this.name, this.metadata));
            // This line is reached only when the remote call returns normally.
            MeasurementServiceClient.recordServiceCall(this.client);
        } catch (RemoteException e) {
            this.client.log().error().write("Failed to get conditional properties; remote exception", this.scope, this.name, e);
        } finally {
            // The send runs on every exit path, including the early return, so the receiver always
            // gets a list, even an empty one.
            this.client.sender().send(this.resultReceiver, arrayList);
        }
    }
}
