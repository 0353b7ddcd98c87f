/*
 * Joins two ropes by holding both parts as they are, without copying their contents.
 */
package unnamed;

/**
 * Two ropes joined end to end.
 */
public final class ConcatRope implements Rope {
    public final Rope first;
    public final Rope second;

    public ConcatRope(Rope first, Rope second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isEmpty() {
        // A node whose parts are both empty counts as empty, though the node itself exists.
        return this.first.isEmpty() && this.second.isEmpty();
    }
}
