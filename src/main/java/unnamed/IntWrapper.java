package unnamed;

/**
 * Immutable holder for one int, readable as a field or through getValue.
 */
public final class IntWrapper {
    public final int value;

    public IntWrapper(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
