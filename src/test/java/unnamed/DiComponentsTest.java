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
        lxb component = DaggerComponents.newBuilder().a(context).build();
        assertSame(component.h(), component.h());
        assertTrue(component.d() instanceof SQLiteEventStore);
        assertSame(component.d(), component.d());
        assertNotSame(component.h(), DaggerComponents.newBuilder().a(context).build().h());
    }

    @Test(expected = IllegalStateException.class)
    public void transportRuntimeGraphNeedsAContext() {
        DaggerComponents.newBuilder().build();
    }
}
