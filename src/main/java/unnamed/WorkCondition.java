/*
 * Declares a single check: whether a unit of work still has work pending.
 */
package unnamed;

public abstract class WorkCondition {
    public abstract boolean isWorkPending();
}
