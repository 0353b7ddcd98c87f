package unnamed;

public class SnapshotMapper implements ArgAction {
    public static final SnapshotMapper INSTANCE = new SnapshotMapper();

    @Override
    public Object invoke(Object value) {
        // Throws ClassCastException if the value is not an EntitySnapshot.
        return SnapshotConverter.convert((EntitySnapshot) value);
    }
}
