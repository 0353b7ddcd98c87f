/*
 * A custom View that draws a pill-shaped switch; setChecked and setColors only store their values
 * and redraw.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import unnamed.dpToPx

/** A toggle switch drawn as a track and a thumb; the thumb sits right and the track fills when checked. */
class Switcher @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var isChecked = false
        private set
    private var thumbColor = Color.WHITE
    private var trackColor = Color.GREEN
    private var borderColor = Color.LTGRAY
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setChecked(checked: Boolean) {
        if (checked != isChecked) {
            isChecked = checked
            invalidate()
        }
    }

    fun setColors(thumb: Int, track: Int, border: Int) {
        thumbColor = thumb
        trackColor = track
        borderColor = border
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize takes the 44 by 24 dp-converted sizes as the wanted size and gives way to
        // exact or smaller parent specs.
        setMeasuredDimension(resolveSize(44.dpToPx(context), widthMeasureSpec), resolveSize(24.dpToPx(context), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val r = h / 2
        paint.style = Paint.Style.FILL
        // When off, the whole track is filled with borderColor; when on, it is filled with
        // trackColor.
        paint.color = if (isChecked) trackColor else borderColor
        canvas.drawRoundRect(0f, 0f, width.toFloat(), h, r, r, paint)
        paint.color = thumbColor
        val inset = 2.dpToPx(context)
        // Example: an 88 by 48 px view gives r 24, so the thumb is centred at 24 when off and at
        // 64 when on, with a radius of 24 minus the inset.
        val cx = if (isChecked) width - r else r
        canvas.drawCircle(cx, r, r - inset, paint)
    }
}
