/*
 * The view class itself adds nothing to a text view. Its nested TagSpan replaces a stretch of text
 * with a fixed-width rounded box that has the same text centred in it.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The summary of a comment's replies ("View n replies"); a tap opens the thread. */
class SummaryReplyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /** A tag ("OP") drawn as [textColor] text of [textSizePx] on a rounded [bgColor] box [widthPx] wide. */
    class TagSpan(
        private val bgColor: Int,
        private val textColor: Int,
        private val radius: Int,
        private val padding: Int,
        private val textSizePx: Float,
        private val widthPx: Float,
    ) : ReplacementSpan() {
        /**
         * The width is fixed whatever the text is; fm is left alone, so the line height follows
         * the surrounding text.
         */
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int = widthPx.toInt()

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            // Works on a copy, so the text's own paint keeps its size and colour.
            val tagPaint = Paint(paint).apply { textSize = textSizePx }
            // The box is one line of the tag's font plus the padding above and below.
            val height = tagPaint.fontSpacing + 2 * padding
            // The box ends at the surrounding text's descent below the baseline: with y 40,
            // descent 8 and height 30, it spans 18 to 48.
            val boxTop = y + paint.fontMetrics.descent - height
            tagPaint.color = bgColor
            canvas.drawRoundRect(RectF(x, boxTop, x + widthPx, boxTop + height), radius.toFloat(), radius.toFloat(), tagPaint)
            tagPaint.color = textColor
            val label = text.subSequence(start, end).toString()
            // Centred across the box: a 36px label in a 60px box starts 12px in. The ascent is
            // negative, so subtracting it places the glyph tops padding below the box top.
            canvas.drawText(label, x + (widthPx - tagPaint.measureText(label)) / 2, boxTop + padding - tagPaint.fontMetrics.ascent, tagPaint)
        }
    }
}
