package unnamed;

public final class SnapshotConverter {
    private SnapshotConverter() {
    }

    /**
     * Converts a snapshot back to the entity it was taken of.
     */
    public static Object convert(EntitySnapshot snapshot) {
        return snapshot.getEntity();
    }
}
