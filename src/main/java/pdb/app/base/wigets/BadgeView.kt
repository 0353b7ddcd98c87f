/*
 * A round text badge whose text, either a tick or nothing, follows isDotMode; its colours come
 * from resources.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import pdb.app.base.R

/** A badge: a tick, or in dot mode a plain dot. */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var isDotMode: Boolean = false
        set(value) {
            field = value
            text = if (value) "" else "✓"
        }

    init {
        gravity = Gravity.CENTER
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(context.getColor(R.color.badge_bg))
        }
        setTextColor(context.getColor(R.color.badge_text))
        // Assigning through the setter sets the first text, because the property's initial value
        // alone does not run the setter.
        isDotMode = false
    }
}
