/*
 * Queries a unit of work's activity and job counts. hasChildState tells whether a nested child
 * state exists.
 */
package unnamed;

/**
 * The state of a unit of work: whether it is active, how many jobs run and wait, and an optional
 * child state.
 */
public interface WorkState {
    boolean isActive();

    int getRunningCount();

    int getQueuedCount();

    boolean hasChildState();

    ChildState getChildState();

    interface ChildState {
        boolean hasPendingWork();
    }
}
