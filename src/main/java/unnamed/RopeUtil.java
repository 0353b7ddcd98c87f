/*
 * Concatenates two ropes. When one operand is empty the other is returned unchanged, and otherwise
 * both are wrapped in a new ConcatRope.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class RopeUtil {
    public static final Rope concat(Rope first, Rope second) {
        Intrinsics.checkNotNullParameter(first, "first");
        Intrinsics.checkNotNullParameter(second, "second");
        if (first.isEmpty()) {
            return second;
        }
        // When both ropes are empty, second is returned.
        return second.isEmpty() ? first : new ConcatRope(first, second);
    }
}
