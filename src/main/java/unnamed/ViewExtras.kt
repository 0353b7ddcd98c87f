/*
 * View helpers for dismissing a dialog after a set number of taps, circular clipping, night-mode
 * detection, and one boolean preference shared under the "modeEnabled" key.
 */
package unnamed

import android.app.Activity
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Dismisses the dialog fragment that holds this view after [count] taps on it. */
fun View.setDismissClick(count: Int) {
    // The counter lives in the listener's closure, one per call, and resets after each dismissal.
    // With count 3 every third tap dismisses, and a count of 1 or less dismisses on every tap.
    var taps = 0
    setOnClickListener {
        if (++taps >= count) {
            taps = 0
            (runCatching { FragmentManager.findFragment<DialogFragment>(this) }.getOrNull())?.dismissAllowingStateLoss()
        }
    }
}

/** Clips the view to a circle. */
fun View.clipCircle() {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
    }
    clipToOutline = true
}

fun Activity.isNightMode(): Boolean = !DisplayUtil.isLightMode(this)

/** The mode that the home's header switch turns on and off, kept in the preferences. */
fun isModeEnabled(): Boolean = Prefs.getBoolean("modeEnabled")

fun setModeEnabled(enabled: Boolean) = Prefs.putBoolean("modeEnabled", enabled)
