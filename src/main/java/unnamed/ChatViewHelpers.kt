/*
 * View and text helpers for the chat screen: press dimming, rounded clipping, showing the
 * keyboard, enabled styling and setting text only when it changed. It also holds the callback
 * types that the sliding input panel exposes through SlideListener.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import io.getstream.chat.android.models.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A callback on a value; a false result declines it. */
typealias ArgAction<T> = (T) -> Any?

typealias VoidAction = () -> Unit

/** A panel that the chat screen may slide between modes (typing, GIF search). */
interface SlideListener {
    val isSlideEnabled: Boolean
    var inGifSearching: Boolean
    var onModeChanged: VoidAction?
    var onGiphyQuery: ArgAction<String?>?
    var onGiphyQuerySubmit: ArgAction<String>?
}

/** Dims the view while it is pressed. */
@SuppressLint("ClickableViewAccessibility")
fun View.applyPressEffect() = setOnTouchListener { v, event ->
    v.alpha = if (event.action == MotionEvent.ACTION_DOWN) 0.6f else 1f
    // Returning false leaves the event unconsumed, so click listeners still fire. Any action other
    // than DOWN, even MOVE, restores full alpha.
    false
}

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** Clips the view to rounded corners. */
fun View.roundCorners(radiusDp: Int) {
    // The radius is fixed when this is called, while width and height are read each time the
    // outline is requested.
    val radius = radiusDp.dpToPx(context).toFloat()
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
    // Without this flag the outline would shape only shadows, not the drawn content.
    clipToOutline = true
}

fun EditText.showKeyboard() = KeyboardUtil.showKeyboard(this)

fun EditText.showKeyboardDelayed(scope: CoroutineScope, delayMillis: Long) {
    // If the scope is cancelled during the delay, the keyboard is never shown.
    scope.launch {
        delay(delayMillis)
        showKeyboard()
    }
}

/** Enabled and opaque, or disabled and dimmed. */
fun TextView.toggleEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.4f
}

/** Sets the text only when it changed. */
fun TextView.notifyValue(value: CharSequence?) {
    // Compares plain string forms, so new spans on the same text are not applied.
    if (text?.toString() != value?.toString()) text = value
}

fun Message.isImage(): Boolean = attachments.any { it.type == "image" }
