/*
 * Declares a component contract that exposes a TransportRuntime together with the EventStore from
 * the transport library's persistence package. Callers set the application Context on a Builder,
 * then call build() to get the component.
 */
package unnamed;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * The transport runtime component: getTransportRuntime() gives its TransportRuntime,
 * getEventStore() its event store; a Builder builds one for a Context.
 */
public abstract class TransportRuntimeComponent {
    public abstract TransportRuntime getTransportRuntime();

    public abstract EventStore getEventStore();

    public interface Builder {
        Builder setApplicationContext(Context context);

        TransportRuntimeComponent build();
    }
}
