package unnamed;

import java.util.ArrayList;

/**
 * Receives the result list of a measurement service call.
 */
public interface ResultListReceiver {
    void onResult(ArrayList results);
}
