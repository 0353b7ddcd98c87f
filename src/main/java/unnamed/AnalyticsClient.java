/*
 * Holds the measurement service that the client's tasks replay calls on.
 */
package unnamed;

/**
 * The measurement client. Its tasks replay API calls on its measurement service.
 */
public class AnalyticsClient {
    private final MeasurementService service;

    public AnalyticsClient(MeasurementService service) {
        this.service = service;
    }

    /**
     * The client's measurement service, or null while none is bound.
     */
    public static MeasurementService service(AnalyticsClient client) {
        return client.service;
    }

    /**
     * One call to replay on the service, stamped with the wall-clock time it was made at.
     */
    public abstract class Task {
        /**
         * Task is an inner class, so each task belongs to one client; the stamp is taken when the
         * task is created, not when execute() runs.
         */
        public final long timestamp = System.currentTimeMillis();

        public abstract void execute();
    }
}
