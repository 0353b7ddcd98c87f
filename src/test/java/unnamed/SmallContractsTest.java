/*
 * Tests PendingWorkCondition.isWorkPending over WorkState objects built inline from fixed values:
 * active with queued jobs, or active with a child answering true, is pending; active with a child
 * answering false, or inactive with running jobs, is not.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmallContractsTest {
    /**
     * hasChildState follows whether child is null, so passing null models a state without a child.
     */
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
}
