/*
 * A tappable text bar that plays one audio Uri with MediaPlayer. A non-null player marks playback,
 * so a tap either stops the clip or starts it.
 */
package pdb.app.base.wigets.post

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import androidx.appcompat.widget.AppCompatTextView
import pdb.app.base.R

/** A voice clip's play bar: shows its length; a tap plays the clip, another stops it. */
class PostAudioView(context: Context) : AppCompatTextView(context) {
    private var uri: Uri? = null
    private var player: MediaPlayer? = null

    init {
        background = GradientDrawable().apply {
            cornerRadius = 16 * resources.displayMetrics.density
            setColor(context.getColor(R.color.audio_bar_bg))
        }
        setTextColor(context.getColor(R.color.audio_bar_text))
        setOnClickListener { if (player != null) stop() else play() }
    }

    fun setUri(uri: Uri?) {
        // A new Uri stops the old clip first, and a null Uri disables taps.
        if (uri != this.uri) stop()
        this.uri = uri
        isEnabled = uri != null
    }

    /** [seconds], shown as ▶ 12" (or ▶ 02:05 above a minute). */
    fun setDuration(seconds: Float) {
        text = "▶ " + DurationFormatter.DurationFormats.durationFormat.formatDuration(seconds)
    }

    private fun play() {
        val uri = uri ?: return
        // A failed create gives null, whether it returns null or throws, and the bar then stays
        // stopped.
        player = runCatching { MediaPlayer.create(context, uri) }.getOrNull()?.apply {
            // On completion the player is released, so the next tap plays from the start.
            setOnCompletionListener { stop() }
            start()
        }
    }

    private fun stop() {
        player?.release()
        player = null
    }

    override fun onDetachedFromWindow() {
        // Releases the player when the view leaves the window.
        stop()
        super.onDetachedFromWindow()
    }
}
