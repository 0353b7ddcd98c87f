/*
 * Builds a horizontal bar with three parts: a back text button first, the layout's own first child
 * in the middle, and a row for menu icons and end views last. The back button and the end row are
 * only inserted once inflation finishes, so the content must come from the layout. The content is
 * stretched by weight to fill the space the other two leave. Menu icons and end views can be added
 * at any time. setClickListener hands one listener to the back button, the end row's current
 * children and the clickable, id-bearing views inside the content, so it should run after
 * inflation and after the icons are added.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.children
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.dpToPx

/**
 * A screen's top bar: a back button (id nav_back), the content given in the layout (its first child),
 * and menu icons and views at the end. [setClickListener] hands on the taps of all of them.
 */
class AppTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * The back button comes first in the bar, and 12dp of padding on each side widens its tap
     * area. Its id is how a listener shared with the other views tells its taps apart.
     */
    private val back = TextView(context).apply {
        id = R.id.nav_back
        setText(WordingR.string.common_back)
        gravity = Gravity.CENTER
        val pad = dpToPx(12, context)
        setPadding(pad, 0, pad, 0)
    }
    /**
     * Holds the menu icons and end views; it is added as the bar's last child, so whatever it
     * holds sits after the content.
     */
    private val end = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    /**
     * Stays null until inflation finishes, and stays null when the layout gives the bar no child.
     */
    var contentView: View? = null
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The first child is read before back is inserted at index 0, which would shift it. Width
        // 0 with weight 1 lets it take all the width the back button and end row leave. The cast
        // expects LinearLayout params, which children inflated inside this bar get.
        contentView = getChildAt(0)?.also { (it.layoutParams as LayoutParams).apply { width = 0; weight = 1f } }
        addView(back, 0, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(end, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setTintColor(color: Int) {
        back.setTextColor(color)
    }

    /**
     * Each icon is a 40dp square with its image scaled down to fit, and its id is what a shared
     * listener tells it by. Icons added after setClickListener get no listener.
     */
    fun addMenuIcon(id: Int, @DrawableRes icon: Int, tint: Int) {
        val size = dpToPx(40, context)
        end.addView(ImageView(context).apply {
            this.id = id
            setImageResource(icon)
            setColorFilter(tint)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            contentDescription = context.getString(WordingR.string.common_more)
        }, LayoutParams(size, size))
    }

    /**
     * The height is in pixels as given; the width wraps the view, and a 12dp end margin spaces it
     * from the next view.
     */
    fun addEndView(view: View, height: Int) {
        end.addView(view, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height).apply { marginEnd = dpToPx(12, context) })
    }

    fun refreshLayout() = requestLayout()

    /** The back button, the menu and end views, and the clickable views of the content. */
    fun setClickListener(listener: OnClickListener) {
        back.setOnClickListener(listener)
        end.children.forEach { it.setOnClickListener(listener) }
        // Yields the view when it is clickable and has an id, then does the same for every
        // descendant, depth first, so a clickable group and its clickable children both get the
        // listener.
        fun clickables(view: View): Sequence<View> = sequenceOf(view).filter { it.isClickable && it.id != NO_ID } +
            ((view as? ViewGroup)?.children?.flatMap { clickables(it) } ?: emptySequence())
        (contentView as? ViewGroup)?.children?.flatMap { clickables(it) }?.forEach { it.setOnClickListener(listener) }
    }
}
