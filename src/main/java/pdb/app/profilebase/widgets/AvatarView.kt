/*
 * Shows a user's picture cropped to fill the view and clipped by an outline. The outline is a
 * circle (corner radius half the width) until setRadius sets a fixed radius. A
 * placeholder-coloured drawable shows until load replaces it, and it stays when there is no url or
 * the load fails. When hasVoice is set, a green dot is drawn over the picture on every draw.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import pdb.app.base.R
import unnamed.UserInfo
import unnamed.dpToPx

/** A user's round (or rounded, [setRadius]) picture; a plain disc until the picture loads. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    /**
     * A negative value means no radius was set, so the outline stays a circle.
     */
    private var radiusPx = -1f
    private var hasVoice = false
    private val voicePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.pbdgreen_04) }

    init {
        scaleType = ScaleType.CENTER_CROP
        outlineProvider = object : ViewOutlineProvider() {
            // For a 96px square view with no radius set, the corner radius is 48, which rounds the
            // view into a circle.
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, if (radiusPx < 0) view.width / 2f else radiusPx)
        }
        // Without clipping, the outline would only shape the shadow and the picture would draw
        // square.
        clipToOutline = true
        setImageDrawable(GradientDrawable().apply { setColor(ContextCompat.getColor(context, R.color.common_placeholder_color)) })
    }

    fun setRadius(dp: Int) {
        radiusPx = dpToPx(dp, context).toFloat()
        // The provider is only asked again once the outline is invalidated; without this call the
        // old radius would stay.
        invalidateOutline()
    }

    fun load(url: String?) {
        // A null or empty url keeps whatever the view already shows, placeholder or earlier
        // picture.
        if (url.isNullOrEmpty()) return
        // An exception thrown while starting the load is dropped, leaving the current drawable.
        runCatching { Glide.with(this).load(url).into(this) }
    }

    /** The picture itself: this view is its own cover. */
    fun getCover(): AvatarView = this

    /** A dot at the bottom end tells that the user has a voice intro. */
    fun setHasVoice(hasVoice: Boolean) {
        // Skips the redraw when nothing changes.
        if (this.hasVoice == hasVoice) return
        this.hasVoice = hasVoice
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after the picture so it sits on top; for a 100px view the dot is centred at (85,
        // 85) with radius 12.
        if (hasVoice) canvas.drawCircle(width * 0.85f, height * 0.85f, width * 0.12f, voicePaint)
    }

    /** The signed-in user's picture; the info holds no picture yet, so the name tells who it is. */
    fun loadAvatar(user: UserInfo) {
        // Only the content description changes; the picture is left as it is.
        contentDescription = user.username
    }
}
