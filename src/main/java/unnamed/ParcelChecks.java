/*
 * A non-instantiable utility that fails a read when a Parcel still holds bytes past its read
 * position.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;

/**
 * Checks on incoming Binder parcels.
 */
public final class ParcelChecks {
    private ParcelChecks() {
    }

    /**
     * Throws when the parcel still holds unread data.
     */
    public static void ensureConsumed(Parcel parcel) {
        // Counts the bytes after the read position, so a parcel read to its end gives 0 and
        // passes.
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }
}
