package unnamed

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.Window
import androidx.core.view.WindowCompat

/** Screen size and system-bar appearance. */
object DisplayUtil {
    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** True unless the app shows in night mode. */
    fun isLightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES

    fun setLightBars(window: Window) {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }
}
