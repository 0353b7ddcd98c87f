/*
 * Produces a raw List of labels for a given Android Context.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface LabelProvider {
    List newLabels(Context context);
}
