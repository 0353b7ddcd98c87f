/*
 * Stateless view helpers: hiding or showing the soft keyboard through InputMethodManager, reading
 * colour resources, setting margins in place, and wrapping a view in a FrameLayout.
 */
package unnamed

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import android.view.inputmethod.InputMethodManager

/** Soft-keyboard helpers. */
object KeyboardUtil {
    /** A touch on the view hides the soft keyboard. */
    fun setupTouch(view: View) {
        // Replaces any touch listener already set on the view; the keyboard is hidden once per
        // gesture, on its first down event.
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
            // Returning false leaves the touch unconsumed, so the view still scrolls and clicks as
            // usual.
            false
        }
    }

    /** Focuses the field and shows the soft keyboard for it. */
    fun showKeyboard(editText: EditText) {
        // Focus comes first because the input method is shown for the focused view.
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    /** The view's margin on all four sides, in pixels. */
    fun setOuterMargin(view: View, margin: Int) = view.updateLayoutParams<ViewGroup.MarginLayoutParams> { setMargins(margin, margin, margin, margin) }

    /**
     * The margin helpers need the view's layoutParams to already be MarginLayoutParams, as inside
     * a LinearLayout; otherwise the cast fails.
     */
    fun setTopMargin(view: View, margin: Int) = view.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = margin }

    fun setBottomMargin(view: View, margin: Int) = view.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = margin }
    /** A frame holding the view, laid out by the params. */
    fun frameLayoutWith(context: Context, view: () -> View, params: () -> android.widget.FrameLayout.LayoutParams) =
        android.widget.FrameLayout(context).apply { addView(view(), params()) }
}
