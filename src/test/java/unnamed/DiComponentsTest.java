/*
 * Builds the Dagger transport runtime component from the Robolectric application context and
 * checks its scoping. Within one component the runtime and the SQLite-backed event store are
 * single instances, a second component gets its own runtime, and building without a context fails.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiComponentsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void transportRuntimeGraphIsBuiltOncePerComponent() {
        TransportRuntimeComponent component = DaggerComponents.newBuilder().setApplicationContext(context).build();
        assertSame(component.getTransportRuntime(), component.getTransportRuntime());
        assertTrue(component.getEventStore() instanceof SQLiteEventStore);
        assertSame(component.getEventStore(), component.getEventStore());
        // A separately built component gets a different runtime, so the single instance is per
        // component, not process-wide.
        assertNotSame(component.getTransportRuntime(), DaggerComponents.newBuilder().setApplicationContext(context).build().getTransportRuntime());
    }

    @Test(expected = IllegalStateException.class)
    public void transportRuntimeGraphNeedsAContext() {
        // The context is a required builder input, so build() throws IllegalStateException when it
        // was never set.
        DaggerComponents.newBuilder().build();
    }
}
