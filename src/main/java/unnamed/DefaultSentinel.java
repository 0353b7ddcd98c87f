package unnamed;

/**
 * The empty value that SentinelHolder.EMPTY holds.
 */
public final class DefaultSentinel implements SentinelHolder {
}
