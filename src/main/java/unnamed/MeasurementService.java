/*
 * A single call delivers one event, with its origin, parameters, logging flags and timestamp, to
 * an implementation.
 */
package unnamed;

import android.os.Bundle;

/**
 * The measurement service that logged events go to.
 */
public interface MeasurementService {
    void logEvent(String origin, String name, Bundle params, boolean autoLogging, boolean immediate, long timestamp);
}
