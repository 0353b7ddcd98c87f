/*
 * Spans for inline images and line height in comment text. UrlImageSpan reserves a fixed-size
 * transparent box at once, then fills it and invalidates the TextView when the image arrives.
 * BadgeSizeSpan makes room for such a badge by raising its line's ascent.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import android.text.style.LineHeightSpan
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** An inline drawable: the given one, else the resource at its own size. */
class DrawableImageSpan(context: Context, @DrawableRes res: Int, drawable: Drawable? = null) : ImageSpan(
    drawable ?: AppCompatResources.getDrawable(context, res)!!.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) },
    ALIGN_BASELINE,
)

/**
 * An inline image of [width] x [height] px from a URL (loaded, then [target] redraws) or a drawable
 * resource; an empty box until the URL's image comes.
 */
class UrlImageSpan(target: TextView, source: Any, width: Int, height: Int) : ImageSpan(Holder(width, height), ALIGN_BASELINE) {
    // Its bounds stay width by height from construction, and any loaded image is stretched into
    // them when drawn.
    private class Holder(width: Int, height: Int) : ColorDrawable(Color.TRANSPARENT) {
        var image: Drawable? = null

        init {
            setBounds(0, 0, width, height)
        }

        override fun draw(canvas: android.graphics.Canvas) {
            // Nothing is drawn until image is set.
            image?.apply { bounds = this@Holder.bounds }?.draw(canvas)
        }
    }

    init {
        val holder = drawable as Holder
        if (source is Int) {
            // A resource Int is loaded at once, without a Glide request.
            holder.image = AppCompatResources.getDrawable(target.context, source)
        } else {
            // A load that fails to start is swallowed, which leaves the box empty.
            runCatching {
                Glide.with(target).load(source).into(object : CustomTarget<Drawable>(width, height) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        holder.image = resource
                        target.invalidate()
                    }

                    // Clearing the load leaves the last image in the holder.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
        }
    }
}

/** Makes the line at least [height] px tall, for the badge on its character ([width] is the badge's). */
class BadgeSizeSpan(val width: Float, private val height: Float) : LineHeightSpan {
    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: Paint.FontMetricsInt) {
        val missing = height.toInt() - (fm.descent - fm.ascent)
        // Only the ascent grows, so extra space goes above the text and a line that is already
        // tall enough is left alone. For example, height 40 with ascent -30 and descent 8 gives
        // missing 2 and a new ascent of -32.
        if (missing > 0) fm.ascent -= missing
    }
}
