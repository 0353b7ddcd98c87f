package pdb.app.profilebase.comment

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import pdb.app.profilebase.databinding.ItemCommentCellBinding
import unnamed.ActionsStyle
import unnamed.CommentState
import unnamed.PbdGreenUser
import unnamed.UserItemPost

/**
 * A comment cell's name line (appendUserName: the name by user kind, AI label, OP tag, badges, the
 * reply target) and its action bar (BottomActions). The bar's taps go through the cell's vote and
 * comment views, so the list's child-click listener gets them by those views' ids. A reply to the
 * thread's top reply shows no reply target ([showReplyTo] false).
 */
internal fun ItemCommentCellBinding.bindNameAndActions(comment: UserItemPost, style: ActionsStyle, showReplyTo: Boolean = true) {
    val context = root.context
    val replyUser = comment.replyUser?.takeIf { showReplyTo }
    tvUsername.movementMethod = LinkMovementMethod.getInstance()
    tvUsername.text = SpannableStringBuilder().apply {
        appendUserName(
            context, comment.authorUserId(), comment.authorUsername(), comment.postAuthorId,
            replyUser?.id, replyUser?.username, comment.author(), replyUser,
            comment.author() is PbdGreenUser, null, tvUsername,
        )
    }
    val state = CommentState(
        actionsStyle = style,
        upVoteCount = comment.upCount,
        downVoteCount = comment.downCount,
        isVotedUp = comment.isVoteUp(),
        isVotedDown = comment.isVoteDown(),
        commentCount = comment.commentCount,
        awardCount = comment.award?.count ?: 0,
        isAwarded = comment.award?.awarded == true,
        createdAt = comment.createdAt,
    )
    actionsBar.setContent {
        BottomActions(
            state,
            onVoteUpClick = { ivVote.performClick() },
            onVoteDownClick = { ivDownVote.performClick() },
            onCommentClick = { root.performClick() },
            onAwardClick = {},
            onSaveClick = {},
            onShareClick = {},
        )
    }
    listOf<View>(ivVote, tvVoteCount, ivDownVote, tvDownVoteCount).forEach { it.visibility = View.GONE }
}
