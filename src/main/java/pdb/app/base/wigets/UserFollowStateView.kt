/*
 * A text-only follow button whose look render recomputes from four fields. Every setter stores its
 * value and then calls render, so the order of setter calls does not matter.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.dpToPx

/**
 * The follow button of a user: "Follow", or "Following" (with a chat mark when [setFollowingShowChat])
 * once followed ("following" or "mutual"). A "blocked" relation disables it; it is disabled while loading.
 */
class UserFollowStateView(context: Context) : AppCompatTextView(context) {
    private var state = "none"
    private var relation = "none"
    private var loading = false
    private var showChat = false

    init {
        gravity = Gravity.CENTER
        val pad = dpToPx(12, context)
        setPadding(pad, 0, pad, 0)
        render()
    }

    /**
     * Only the strings following and mutual count as followed; any other state, including unknown
     * ones, reads as not followed.
     */
    fun isFollowing(): Boolean = state == "following" || state == "mutual"

    fun setLoading(loading: Boolean) {
        this.loading = loading
        render()
    }

    fun setFollowState(state: String, relation: String) {
        this.state = state
        this.relation = relation
        render()
    }

    fun setFollowingShowChat(show: Boolean) {
        showChat = show
        render()
    }

    private fun render() {
        val following = isFollowing()
        text = when {
            // Loading takes priority over the follow text, so the label shows … until
            // setLoading(false) is called.
            loading -> "…"
            following && showChat -> "💬 " + context.getString(WordingR.string.common_following)
            following -> context.getString(WordingR.string.common_following)
            else -> context.getString(WordingR.string.common_follow)
        }
        // Example: state mutual, relation blocked and not loading gives the Following label,
        // disabled and drawn at half alpha.
        isEnabled = !loading && relation != "blocked"
        val accent = ContextCompat.getColor(context, R.color.pbdgreen_04)
        background = GradientDrawable().apply {
            cornerRadius = dpToPx(14, context).toFloat()
            // A followed user gets an outlined pill in the accent colour with accent text;
            // otherwise the pill is filled with the accent colour and the text uses bg_02.
            if (following) setStroke(dpToPx(1, context), accent) else setColor(accent)
        }
        setTextColor(if (following) accent else ContextCompat.getColor(context, R.color.bg_02))
        alpha = if (isEnabled) 1f else 0.5f
    }
}
