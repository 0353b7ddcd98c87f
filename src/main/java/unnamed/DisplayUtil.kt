package unnamed

import android.content.res.Resources
import android.view.Window
import androidx.core.view.WindowCompat

/** Screen size and system-bar appearance. */
object DisplayUtil {
    fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    fun setLightBars(window: Window) {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }
}
