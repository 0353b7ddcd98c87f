/*
 * Deferred analytics event. The constructor stores the event fields. execute later forwards them
 * to the client's service with either the given timestamp or the task's own.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public final class LogEventTask extends AnalyticsClient.Task {
    public final AnalyticsClient client;
    public final Long eventTimestamp;
    public final String origin;
    public final String name;
    public final Bundle params;
    public final boolean autoLogging;
    public final boolean immediate;

    public LogEventTask(AnalyticsClient client, Long eventTimestamp, String origin, String name, Bundle params, boolean autoLogging, boolean immediate) {
        // client.super() binds this inner-class task to its enclosing AnalyticsClient, whose
        // timestamp field execute reads.
        client.super();
        this.client = client;
        this.eventTimestamp = eventTimestamp;
        this.origin = origin;
        this.name = name;
        this.params = params;
        this.autoLogging = autoLogging;
        this.immediate = immediate;
    }

    @Override
    public final void execute() {
        // Falls back to the task's own timestamp when no explicit one was given
        long time = this.eventTimestamp == null ? this.timestamp : this.eventTimestamp;
        // checkNotNull throws NullPointerException when service(client) returns null at the time
        // the task runs, before logEvent is reached.
        Preconditions.checkNotNull(AnalyticsClient.service(this.client)).logEvent(this.origin, this.name, this.params, this.autoLogging, this.immediate, time);
    }
}
