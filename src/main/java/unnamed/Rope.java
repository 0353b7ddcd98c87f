package unnamed;

public interface Rope {
    boolean isEmpty();
}
