/*
 * Work counts as pending only while the state is active and something is running, queued, or
 * pending in a child state, which is consulted only if present.
 */
package unnamed;

public final class PendingWorkCondition extends WorkCondition {

    public final WorkState state;

    public PendingWorkCondition(WorkState state) {
        this.state = state;
    }

    @Override
    public boolean isWorkPending() {
        return this.state.isActive() && (this.state.getRunningCount() > 0 || this.state.getQueuedCount() > 0
                || this.state.hasChildState() && this.state.getChildState().hasPendingWork());
    }
}
