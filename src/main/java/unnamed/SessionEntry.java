/*
 * Immutable holder pairing a Session with its retry count and listener.
 */
package unnamed;

public final class SessionEntry {
    public final int retryCount;
    public final SessionListener listener;
    public final Session session;

    public SessionEntry(Session session, int retryCount, SessionListener listener) {
        this.session = session;
        this.retryCount = retryCount;
        this.listener = listener;
    }
}
