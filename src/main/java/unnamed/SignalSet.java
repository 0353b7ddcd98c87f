package unnamed;

public interface SignalSet {
}
