/*
 * An indeterminate ProgressBar whose tint and size can be set in code.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

/** An indeterminate spinner of a given colour and size (px). */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {
    /**
     * A value of 0 keeps the ProgressBar's own measuring; a positive value forces a square of that
     * many pixels, whatever the parent's constraints.
     */
    private var sizePx = 0

    init {
        isIndeterminate = true
    }

    fun setColor(argb: Int) {
        indeterminateTintList = ColorStateList.valueOf(argb)
    }

    fun setSize(px: Int) {
        sizePx = px
        // Remeasures so that the new size takes effect.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (sizePx > 0) setMeasuredDimension(sizePx, sizePx) else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
