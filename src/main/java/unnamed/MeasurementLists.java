/*
 * A static helper that turns an optional raw list into a new ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Measurement list helpers.
 */
public final class MeasurementLists {
    private MeasurementLists() {
    }

    /**
     * The properties as a list to send to a receiver; none gives an empty list.
     */
    public static ArrayList toResultList(List properties) {
        // Even a non-null list is copied, so the receiver never shares the caller's list.
        return properties == null ? new ArrayList() : new ArrayList(properties);
    }
}
