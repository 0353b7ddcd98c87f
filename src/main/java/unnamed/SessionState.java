package unnamed;

public interface SessionState {
}
