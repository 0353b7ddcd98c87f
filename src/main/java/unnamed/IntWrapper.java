package unnamed;

public final class IntWrapper {
    public final int value;

    public IntWrapper(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
