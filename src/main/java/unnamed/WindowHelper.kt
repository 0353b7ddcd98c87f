/*
 * Sets how a window's layout treats the display cutout by writing the given mode.
 */
package unnamed

import android.view.WindowManager

/** Window attribute helpers. */
object WindowHelper {
    fun setCutoutMode(params: WindowManager.LayoutParams, mode: Int) {
        params.layoutInDisplayCutoutMode = mode
    }
}
