/*
 * Wraps a ConditionalPropertiesService for its callers and offers three helpers: an error channel
 * that writes to Logcat, a sender that hands results to a receiver, and a wall-clock stamp of the
 * last service call. The static accessors take the client as their argument.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

/**
 * The measurement service client that ConditionalPropertiesTask works for: service gives its
 * bound service (null while not connected), log its log, sender the sender that answers result
 * receivers, and recordServiceCall marks a successful service call.
 */
public class MeasurementServiceClient {
    private final ConditionalPropertiesService service;

    private final ServiceLog log = new ServiceLog();

    private final Sender sender = new Sender();

    /**
     * Stays zero until recordServiceCall first runs, then holds System.currentTimeMillis
     * milliseconds.
     */
    public long lastServiceCallMillis;

    public MeasurementServiceClient(ConditionalPropertiesService service) {
        this.service = service;
    }

    public static ConditionalPropertiesService service(MeasurementServiceClient client) {
        return client.service;
    }

    public static void recordServiceCall(MeasurementServiceClient client) {
        client.lastServiceCallMillis = System.currentTimeMillis();
    }

    public ServiceLog log() {
        return log;
    }

    public Sender sender() {
        return sender;
    }

    public static final class ServiceLog {
        private final Channel error = new Channel();

        /** The error channel. */
        public Channel error() {
            return error;
        }
    }

    public static final class Channel {
        /**
         * Joins the parts with commas and logs them at error level under the tag Measurement; for
         * example, ("lost", 3, null) logs "lost, 3, null".
         */
        public void write(String message, Object arg1, Object arg2) {
            Log.e("Measurement", message + ", " + arg1 + ", " + arg2);
        }

        public void write(String message, Object arg1, Object arg2, Object arg3) {
            Log.e("Measurement", message + ", " + arg1 + ", " + arg2 + ", " + arg3);
        }
    }

    public static final class Sender {
        /**
         * Calls the receiver directly on the calling thread and passes it the same list.
         */
        public void send(ResultListReceiver receiver, ArrayList results) {
            receiver.onResult(results);
        }
    }
}
