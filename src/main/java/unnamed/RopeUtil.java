package unnamed;

public abstract class RopeUtil {
    /**
     * An empty operand is returned as is, so no ConcatRope is built around empty ropes. If both
     * are empty, second is returned.
     */
    public static final Rope concat(Rope first, Rope second) {
        Intrinsics.i(first, "first");
        Intrinsics.i(second, "second");
        if (first.isEmpty()) {
            return second;
        }
        return second.isEmpty() ? first : new ConcatRope(first, second);
    }
}
