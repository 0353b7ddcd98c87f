package unnamed;

import android.util.Log;

import java.util.ArrayList;

/**
 * The measurement service client that ConditionalPropertiesTask works for: w gives its bound
 * service (null while not connected), zzj its log, f the sender that answers result receivers,
 * and n0 marks a successful service call.
 */
public class cel {
    private final kuj service;

    private final ServiceLog log = new ServiceLog();

    private final Sender sender = new Sender();

    public long lastServiceCallMillis;

    public cel(kuj service) {
        this.service = service;
    }

    public static kuj w(cel client) {
        return client.service;
    }

    public static void n0(cel client) {
        client.lastServiceCallMillis = System.currentTimeMillis();
    }

    public ServiceLog zzj() {
        return log;
    }

    public Sender f() {
        return sender;
    }

    public static final class ServiceLog {
        private final Channel error = new Channel();

        /** The error channel. */
        public Channel B() {
            return error;
        }
    }

    public static final class Channel {
        public void c(String message, Object arg1, Object arg2) {
            Log.e("Measurement", message + ", " + arg1 + ", " + arg2);
        }

        public void d(String message, Object arg1, Object arg2, Object arg3) {
            Log.e("Measurement", message + ", " + arg1 + ", " + arg2 + ", " + arg3);
        }
    }

    public static final class Sender {
        public void P(znh receiver, ArrayList results) {
            receiver.onResult(results);
        }
    }
}
