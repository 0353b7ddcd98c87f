/*
 * Gathers stateless view helpers for the editor: hiding the soft keyboard, an entering
 * interpolator, an sp-to-pixel conversion and a visibility switch. sp truncates its result toward
 * zero, so 15.9px becomes 15.
 */
package unnamed

import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible

/** The soft keyboard of an activity. */
object SoftKeyboard {
    /** Hides the keyboard and clears the focus of the field it typed into. */
    fun hide(activity: Activity?) {
        // Returns when there is no activity, window or focused view, leaving the keyboard as it
        // is.
        val focus = activity?.window?.decorView?.findFocus() ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, 0)
        // Cleared after hiding, on the same focused view whose window token closed the keyboard.
        focus.clearFocus()
    }
}

object Interpolators {
    /** For a view that comes in: fast, then slowing down. */
    fun enter(): TimeInterpolator = DecelerateInterpolator()
}

/** sp to px. */
fun sp(value: Int, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), context.resources.displayMetrics).toInt()

/** VISIBLE or GONE. */
fun setVisible(view: View, visible: Boolean) {
    // false sets GONE, so the view also gives up its layout space.
    view.isVisible = visible
}
