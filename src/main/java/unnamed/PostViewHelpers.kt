/*
 * Loose helpers for post screens: colour lookups, fragment arguments and navigation, view
 * visibility, rounding and press feedback, lifecycle hooks, flow error logging, link taps, and
 * image files fetched through Glide and copied into Pictures through MediaStore. None of them
 * keeps state. The Glide helpers block on submit().get(); on the main thread Glide throws there
 * and runCatching turns that into null, so callers run them in the background.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Outline
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bumptech.glide.Glide
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.base.wigets.post.DurationFormatter
import pdb.app.repo.post.PostImage

fun Fragment.themeColor(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

fun resolveColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

/**
 * Adds to any existing arguments instead of replacing them; e.g. a second withArgs keeps the keys
 * from the first call.
 */
fun <T : Fragment> T.withArgs(block: Bundle.() -> Unit): T = apply { arguments = (arguments ?: Bundle()).apply(block) }

/** Shows [fragment] in place of [source] (in its container), on the back stack. */
fun FragmentActivity.pushFragment(fragment: Fragment, source: Fragment) {
    // source.id is the id of the container that source was added to, so source must sit in a
    // container; commit runs asynchronously and throws once state is saved.
    supportFragmentManager.beginTransaction().replace(source.id, fragment).addToBackStack(null).commit()
}

/**
 * e.g. with 3 children, index 3 or -1 returns null instead of throwing.
 */
fun childAtOrNull(group: ViewGroup, index: Int): View? = if (index in 0 until group.childCount) group.getChildAt(index) else null

fun removeFromParent(view: View) {
    (view.parent as? ViewGroup)?.removeView(view)
}

fun setTextOrGone(view: TextView, text: CharSequence?) {
    view.text = text
    // Null or empty text sets the view to GONE; any other text, even a single space, shows it.
    view.isVisible = !text.isNullOrEmpty()
}

/** Rounds the view's corners by [radiusDp]. */
fun setRoundRadius(view: View, radiusDp: Int) {
    val radius = dpToPx(radiusDp, view.context).toFloat()
    view.outlineProvider = object : ViewOutlineProvider() {
        // The size is read each time the outline is requested, so a resize keeps the rounding; the
        // radius stays fixed.
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
    view.clipToOutline = true
}

/** The view dims while pressed; the touch still goes on to its click. */
@SuppressLint("ClickableViewAccessibility")
fun applyPressedAlpha(view: View) {
    view.setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.5f
            // CANCEL is included so that sliding off the view, or a parent taking the gesture,
            // restores full alpha.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        // Returning false leaves the event unconsumed, so the view's own handling and its click
        // still run.
        false
    }
}

fun doOnDestroy(lifecycle: Lifecycle, block: () -> Unit) {
    lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) block() })
}

/** A view that shows work in progress stops showing it when the lifecycle ends. */
fun bindLifecycle(view: View, lifecycle: Lifecycle) {
    // Views other than UserFollowStateView are skipped; the type check happens at destroy time,
    // not at bind time.
    doOnDestroy(lifecycle) { (view as? UserFollowStateView)?.setLoading(false) }
}

/**
 * catch logs the error and then completes the flow normally, so collectors see the flow end rather
 * than the exception.
 */
fun <T> Flow<T>.catchErrors(): Flow<T> = catch { AppLog.error(throwable = it) }

fun TextView.enableSpannableLinkClick() {
    // ClickableSpans in the text receive taps only when LinkMovementMethod is set.
    movementMethod = LinkMovementMethod.getInstance()
}

/** The app's language code (the locale it shows). */
fun appLanguage(): String = Locale.getDefault().language

/** The image's file in Glide's cache, or null when it is not there. */
fun findImageFile(context: Context, image: PostImage): File? =
    runCatching { Glide.with(context).asFile().load(image.url).onlyRetrieveFromCache(true).submit().get() }.getOrNull()

/** Downloads the image (through Glide's cache); null when it cannot be loaded. */
fun loadImageFile(context: Context, image: PostImage): File? =
    runCatching { Glide.with(context).asFile().load(image.url).submit().get() }.getOrNull()

/** Copies the image file into the album (Pictures). */
fun saveToAlbum(context: Context, file: File) {
    // e.g. "a.png" gives image/png, while a name without a known extension gives image/jpeg.
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "image/jpeg"
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        put(MediaStore.Images.Media.MIME_TYPE, type)
        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
    }
    // error throws IllegalStateException, so a null insert fails the whole call.
    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        ?: error("The album took no new image")
    context.contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
}

/** The post's voice clip: its length, or no bar when there is none. */
fun bindAudio(audio: UserItemPost.Audio?, view: TextView) {
    view.isVisible = audio != null
    view.text = audio?.let { "▶ " + DurationFormatter.DurationFormats.durationFormat.formatDuration(it.duration.toFloat()) }
}
