package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.User
import unnamed.AudioPlayer
import unnamed.IrlInfo
import unnamed.IrlUserInfoState

/** The user's IRL card state for a viewer of [viewerName] and [viewerMbti], with the user's music. */
fun User.toIrlUserInfoState(irlTrack: IRLTrack?, viewerName: String?, viewerMbti: String?): IrlUserInfoState =
    IrlUserInfoState(this, viewerName, viewerMbti, irlTrack?.let(::IrlInfo))

/** The more-info part of the IRL user card; here, what it shows of the user's music. */
class IRLUserMoreInfoView {
    data class AudioState(val state: AudioPlayer.PlaybackState)
}

/** The action buttons laid over the story player. */
class PlayerOverlayActionView(context: Context) : FrameLayout(context)

/**
 * Watches the touches on the story player it holds, which still gets them all: a double tap and a
 * long press go to their listeners. With vertical gestures on, a drag stays with the player rather
 * than a scrolling parent.
 */
class PlayerTouchEventView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var verticalGesture = false
    private var onDoubleTap: (() -> Boolean)? = null
    private var onLongPress: (() -> Unit)? = null
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean = onDoubleTap?.invoke() ?: false

        override fun onLongPress(e: MotionEvent) {
            onLongPress?.invoke()
        }
    })

    fun setVerticalGesture(enabled: Boolean) {
        verticalGesture = enabled
    }

    fun setOnDoubleTap(listener: () -> Boolean) {
        onDoubleTap = listener
    }

    fun setOnLongPress(listener: () -> Unit) {
        onLongPress = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        detector.onTouchEvent(ev)
        if (verticalGesture && ev.actionMasked == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
        return false
    }
}
