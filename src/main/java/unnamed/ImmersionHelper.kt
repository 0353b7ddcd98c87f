/*
 * Window helpers for an Activity: applyImmersion lets content draw under the system bars behind a
 * transparent status bar, and setLightStatusBar chooses the colour of the status bar icons.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

/** Edge-to-edge windows and the status bar's icon colour. */
object ImmersionHelper {
    fun applyImmersion(activity: Activity) {
        // Content now lays out under the bars, so views must pad themselves for the insets.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /** light = dark icons on a light status bar. */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = light
    }
}
