/*
 * Scrolls sideways through a row of image views. Each view is as wide as the screen less 32dp and
 * as high as its image's aspect ratio gives. setImages rebuilds the row unless it gets the same
 * non-null list again, and hides the pager when there are no images. A long press passes the
 * pressed image to whatever listener is set at that moment. setupListener ties the clearing of
 * every image load to the owner's destruction.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import pdb.app.base.R
import pdb.app.repo.post.PostImage
import unnamed.dpToPx

/** A post's images side by side, each as wide as the pager; a long press hands on the image. Hidden without images. */
class ImagesPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val row = LinearLayout(context)
    private var onLongPressed: ((PostImage) -> Unit)? = null
    /**
     * The list last shown, kept so that the same list does not rebuild the row.
     */
    private var images: List<PostImage>? = null

    init {
        addView(row)
        isVisible = false
    }

    fun setImages(images: List<PostImage>?) {
        // PostImage has no equals of its own, so a list counts as the same only when it holds the
        // same image objects in the same order. Null always passes, so null always clears the row.
        if (images == this.images && images != null) return
        this.images = images
        row.removeAllViews()
        isVisible = !images.isNullOrEmpty()
        // Uses the screen width, not this view's width: on a 1080px screen where 32dp is 96px,
        // every image is 984px wide.
        val width = resources.displayMetrics.widthPixels - dpToPx(32, context)
        images.orEmpty().forEach { image ->
            val height = if (image.width > 0) width * image.height / image.width else width
            row.addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(ContextCompat.getColor(context, R.color.common_placeholder_color))
                contentDescription = image.url
                // The press counts as handled only when a listener is set; without one, the
                // default long-press handling goes on. The listener is read at press time, so one
                // set later still applies.
                setOnLongClickListener { onLongPressed?.invoke(image); onLongPressed != null }
                // A load that throws when starting is dropped, and the placeholder colour stays
                // behind.
                runCatching { Glide.with(this).load(image.url).into(this) }
            }, LinearLayout.LayoutParams(width, height))
        }
    }

    fun setOnLongPressed(listener: (PostImage) -> Unit) {
        onLongPressed = listener
    }

    /** Stops the image loads when the owner's view goes. */
    fun setupListener(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) for (i in 0 until row.childCount) runCatching { Glide.with(context).clear(row.getChildAt(i)) }
        })
    }
}
