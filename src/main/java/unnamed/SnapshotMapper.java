/*
 * Stateless function, shared through INSTANCE, that casts its argument to EntitySnapshot and
 * returns SnapshotConverter.convert's result.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class SnapshotMapper implements Function1 {
    public static final SnapshotMapper INSTANCE = new SnapshotMapper();

    @Override
    public Object invoke(Object value) {
        return SnapshotConverter.convert((EntitySnapshot) value);
    }
}
