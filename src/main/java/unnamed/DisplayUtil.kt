/*
 * Reads screen and theme facts and sets the system bars. isLightMode masks uiMode with the night
 * mask, so only an explicit night mode counts as dark. findActivity unwraps ContextWrappers one
 * base context at a time until it reaches an Activity, and gives null if it never does.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.Window

/** Screen size and system-bar appearance. */
object DisplayUtil {
    /**
     * Height in pixels from the system resources, the same whatever context the caller has.
     */
    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** True unless the app shows in night mode. */
    fun isLightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
    /** The activity the context belongs to, through its wrappers; null for none. */
    fun findActivity(context: Context): android.app.Activity? = when (context) {
        is android.app.Activity -> context
        is android.content.ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    fun setLightBars(window: Window) = window.setLight(true)
}
