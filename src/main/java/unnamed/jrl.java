package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Measurement list helpers.
 */
public final class jrl {
    private jrl() {
    }

    /**
     * The properties as a list to send to a receiver; none gives an empty list.
     */
    public static ArrayList o0(List properties) {
        return properties == null ? new ArrayList() : new ArrayList(properties);
    }
}
