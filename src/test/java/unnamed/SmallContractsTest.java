package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Set;
import org.junit.Test;

public class SmallContractsTest {
    private static WorkState state(boolean active, int running, int queued, WorkState.ChildState child) {
        return new WorkState() {
            public boolean isActive() { return active; }
            public int getRunningCount() { return running; }
            public int getQueuedCount() { return queued; }
            public boolean hasChildState() { return child != null; }
            public WorkState.ChildState getChildState() { return child; }
        };
    }

    @Test
    public void workIsPendingOnlyWhileActiveWithJobsOrAPendingChild() {
        assertTrue(new PendingWorkCondition(state(true, 0, 2, null)).isWorkPending());
        assertTrue(new PendingWorkCondition(state(true, 0, 0, () -> true)).isWorkPending());
        assertFalse(new PendingWorkCondition(state(true, 0, 0, () -> false)).isWorkPending());
        assertFalse(new PendingWorkCondition(state(false, 3, 0, () -> true)).isWorkPending());
    }

    @Test(expected = NullPointerException.class)
    public void unreachableHandlerNeverReturns() {
        WrappedItem item = () -> () -> "content";
        new UnreachableHandler().handle(item);
    }

    @Test(expected = IllegalStateException.class)
    public void unreachableHandlerRejectsMissingContent() {
        WrappedItem item = () -> () -> null;
        new UnreachableHandler().handle(item);
    }

    @Test
    public void viewBundleSnapshotHoldsTheGivenSet() {
        Set<String> set = Collections.singleton("a");
        assertSame(set, new ViewBundle(null, null, null, null).toSnapshot(set).values);
    }
}
