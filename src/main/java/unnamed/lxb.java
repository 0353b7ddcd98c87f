package unnamed;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * The transport runtime component: h() gives its TransportRuntime, d() its event store; an a_2
 * builds one for a Context.
 */
public abstract class lxb {
    public abstract TransportRuntime h();

    public abstract EventStore d();

    public interface a_2 {
        a_2 a(Context context);

        lxb build();
    }
}
