package unnamed;

/**
 * Interface exposing one shared EMPTY instance, a DefaultSentinel created at class initialization.
 */
public interface SentinelHolder {
    public static final SentinelHolder EMPTY = new DefaultSentinel();
}
