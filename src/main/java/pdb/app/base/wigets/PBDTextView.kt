/*
 * A text view with a settable font weight, a blurred reveal mode and text that hides the view when
 * empty.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.graphics.BlurMaskFilter
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.TypefaceCompat

/** The app's text view. */
class PBDTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /** The weight of the text's font, 100 to 900. */
    var fontWeight: Int = 400
        set(value) {
            field = value
            // The typeface is built from the current one, so the family is kept and only the
            // weight changes; italic is always off.
            typeface = TypefaceCompat.create(context, typeface, value, false)
        }

    /** In reveal mode the text is blurred until it is revealed. */
    fun setInRevealMode(inRevealMode: Boolean) {
        setLayerType(if (inRevealMode) LAYER_TYPE_SOFTWARE else LAYER_TYPE_NONE, null)
        // The blur radius is a third of the text size, so 42 px text blurs by 14 px. The software
        // layer is set first because mask filters need software drawing.
        paint.maskFilter = if (inRevealMode) BlurMaskFilter(textSize / 3, BlurMaskFilter.Blur.NORMAL) else null
        invalidate()
    }

    /** Shows [text], or hides the view when there is none. */
    fun setTextEmptyGone(text: CharSequence?) {
        this.text = text
        visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
