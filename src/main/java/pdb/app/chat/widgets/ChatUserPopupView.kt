/*
 * Builds a vertical card for a chat user in code and redraws it from one ChatUserState. Every
 * assignment to state, including through updateState, reruns render, which fills each view from
 * the state. The card's views are created as fields and stacked in init, and the three action
 * texts share one row at equal widths. The owner sets the click callbacks; the chat callback reads
 * the user from the state at click time.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import pdb.app.base.router.Router
import pdb.app.chat.R
import pdb.app.repo.Personality
import pdb.app.repo.user.User
import unnamed.ChatUserState
import unnamed.ListState
import unnamed.colorOf

/** A group member's card: avatar, name, region, gender and type, the awards given to them, and chat, follow and award actions. */
class ChatUserPopupView(context: Context) : LinearLayout(context) {
    /**
     * Converts dp to pixels: 16 dp at density 2.0 gives 32 px of padding.
     */
    private val density = resources.displayMetrics.density
    private val avatar = ImageView(context).apply { id = R.id.chatUserAvatar }
    private val name = text(R.id.chatUserName).apply { textSize = 18f }
    private val info = text(R.id.chatUserInfo)
    private val status = text(R.id.chatUserStatus)
    /**
     * Opens the state's jump route only when one is set; reading state at click time picks up
     * later changes.
     */
    private val awards = text(R.id.chatUserAwards).apply { setOnClickListener { state.jump?.let { Router.tryRoute(it) } } }
    private val chat = text(R.id.chatUserChat).apply { setText(R.string.chat_user_chat) }
    private val follow = text(R.id.chatUserFollow)
    private val sendAward = text(R.id.chatUserSendAward).apply { setText(R.string.chat_user_send_award) }

    var state: ChatUserState = ChatUserState()
        set(value) {
            field = value
            render()
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding((16 * density).toInt(), (16 * density).toInt(), (16 * density).toInt(), (16 * density).toInt())
        addView(avatar, LayoutParams((64 * density).toInt(), (64 * density).toInt()))
        listOf(name, info, status, awards).forEach { addView(it) }
        addView(LinearLayout(context).apply {
            // A width of 0 with weight 1 splits the row into three equal parts.
            listOf(chat, follow, sendAward).forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        render()
    }

    private fun text(viewId: Int) = TextView(context).apply {
        id = viewId
        gravity = Gravity.CENTER
        setPadding(0, (8 * density).toInt(), 0, (8 * density).toInt())
    }

    fun setOnAvatarClick(block: () -> Unit) = avatar.setOnClickListener { block() }

    /**
     * Does nothing while the state has no user.
     */
    fun setOnChatClick(block: (String) -> Unit) = chat.setOnClickListener { state.user?.let { block(it.id) } }

    fun setOnFollowClick(block: () -> Unit) = follow.setOnClickListener { block() }

    fun setOnSendAwardClick(block: () -> Unit) = sendAward.setOnClickListener { block() }

    fun updateState(change: (ChatUserState) -> ChatUserState) {
        state = change(state)
    }

    private fun render() {
        val user = state.user
        val full = user as? User
        // Falls back from name to username to the bare id; with no user at all the text is null.
        name.text = full?.name ?: full?.username ?: user?.id
        val type = (full?.personalities?.firstOrNull() as? Personality)?.personality ?: user?.mbti()
        // Only the parts that are present are joined, so a region and a type without a gender read
        // as "region · type".
        info.text = listOfNotNull(user?.region(), user?.genderStatus(), type).joinToString(" · ")
        status.visibility = if (state.state == ListState.LOADING || state.state == ListState.ERROR) View.VISIBLE else View.GONE
        // Any state other than ERROR gets the loading text, which is visible only while LOADING.
        status.setText(if (state.state == ListState.ERROR) R.string.chat_user_load_error else pdb.app.wording.R.string.loading)
        awards.visibility = if (state.awards != null) View.VISIBLE else View.GONE
        awards.text = resources.getString(R.string.chat_user_awards_x, state.awards?.count ?: 0)
        follow.setText(if (full?.followed == true) R.string.chat_user_following else R.string.chat_user_follow)
        Glide.with(avatar).load(full?.avatar).circleCrop()
            .placeholder(ColorDrawable(context.colorOf(pdb.app.base.R.color.gray_03))).into(avatar)
    }
}
