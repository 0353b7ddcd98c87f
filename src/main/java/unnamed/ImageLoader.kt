/*
 * Builds Glide loads as immutable ImageRequest values. Each builder step copies the request with
 * one setting changed, and into() turns those settings into RequestOptions and starts the load.
 * roundedLoad converts its dp radius to pixels by truncation (8dp at density 2.75 gives 22px) and
 * also sets centerCrop, so whichever of it and styleFor runs last decides the cropping. Nothing
 * loads until into() is called.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/** How an image is fitted: Story is cropped to fill its card. */
enum class ImageStyle { Story }

/** The app's image loads, on Glide. */
object ImageLoader {
    fun with(context: Context): ImageRequest = ImageRequest(context)
}

/** An image load being built; each step returns a new request, so a request can be reused as a base. */
data class ImageRequest(
    val context: Context,
    val model: Any? = null,
    val placeholderRes: Int = 0,
    val centerCrop: Boolean = false,
    val radiusPx: Int = 0,
) {
    /** Glide loads a Drawable unless told otherwise. */
    fun asDrawable(): ImageRequest = this

    /**
     * Sets centerCrop from the style, replacing any earlier setting.
     */
    fun styleFor(style: ImageStyle): ImageRequest = copy(centerCrop = style == ImageStyle.Story)

    fun placeholderColor(colorRes: Int): ImageRequest = copy(placeholderRes = colorRes)

    fun load(model: Any?): ImageRequest = copy(model = model)

    fun into(view: ImageView) {
        var options = RequestOptions()
        // A resource id of 0 means no placeholder; any other id gives one colour that covers
        // loading, a failure and a null model.
        if (placeholderRes != 0) {
            val color = ColorDrawable(ContextCompat.getColor(context, placeholderRes))
            options = options.placeholder(color).error(color).fallback(color)
        }
        // The crop runs before the rounding, so the corners are cut from the area that has already
        // been filled; with neither, no transform is set.
        val transforms = listOfNotNull(if (centerCrop) CenterCrop() else null, if (radiusPx > 0) RoundedCorners(radiusPx) else null)
        if (transforms.isNotEmpty()) options = options.transform(*transforms.toTypedArray())
        Glide.with(view).load(model).apply(options).into(view)
    }
}

/** Rounds the corners by [radiusDp] (on the view's density), cropping to fill first when [centerCrop]. */
fun ImageRequest.roundedLoad(view: ImageView, radiusDp: Int, centerCrop: Boolean): ImageRequest =
    copy(radiusPx = (radiusDp * view.resources.displayMetrics.density).toInt(), centerCrop = centerCrop)
