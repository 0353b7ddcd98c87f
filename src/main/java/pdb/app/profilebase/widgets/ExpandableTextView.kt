/*
 * Caps the text at six lines while expanding is enabled, lifts the cap on a tap, and shows
 * everything at once when expanding is disabled.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text that shows [COLLAPSED_LINES] lines until tapped open, when expanding is enabled (the default). */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var expandable = true

    init {
        setEnableExpand(true)
    }

    fun setEnableExpand(enable: Boolean) {
        expandable = enable
        // Disabling lifts the cap at once; enabling again collapses the text back to six lines.
        maxLines = if (enable) COLLAPSED_LINES else Int.MAX_VALUE
    }

    /** A tap opens the whole text, before any click listener runs. */
    override fun performClick(): Boolean {
        // This only ever opens the text: once the cap is lifted, a later tap leaves it lifted, and
        // with expanding disabled nothing changes.
        if (expandable && maxLines != Int.MAX_VALUE) maxLines = Int.MAX_VALUE
        return super.performClick()
    }

    companion object {
        const val COLLAPSED_LINES = 6
    }
}
