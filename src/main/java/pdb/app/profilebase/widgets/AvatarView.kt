package pdb.app.profilebase.widgets

import android.content.Context
import android.graphics.Outline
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
    private var radiusPx = -1f

    init {
        scaleType = ScaleType.CENTER_CROP
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, if (radiusPx < 0) view.width / 2f else radiusPx)
        }
        clipToOutline = true
        setImageDrawable(GradientDrawable().apply { setColor(ContextCompat.getColor(context, R.color.common_placeholder_color)) })
    }

    fun setRadius(dp: Int) {
        radiusPx = dpToPx(dp, context).toFloat()
        invalidateOutline()
    }

    fun load(url: String?) {
        if (url.isNullOrEmpty()) return
        runCatching { Glide.with(this).load(url).into(this) }
    }

    /** The signed-in user's picture; the info holds no picture yet, so the name tells who it is. */
    fun loadAvatar(user: UserInfo) {
        contentDescription = user.username
    }
}
