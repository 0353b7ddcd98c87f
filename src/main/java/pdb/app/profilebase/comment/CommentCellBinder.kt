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
 * comment views, so the list's child-click listener gets them by those views' ids.
 */
internal fun ItemCommentCellBinding.bindNameAndActions(comment: UserItemPost, style: ActionsStyle) {
    val context = root.context
    tvUsername.movementMethod = LinkMovementMethod.getInstance()
    tvUsername.text = SpannableStringBuilder().apply {
        appendUserName(
            context, comment.authorUserId(), comment.authorUsername(), comment.postAuthorId,
            comment.replyUser?.id, comment.replyUser?.username, comment.author(), comment.replyUser,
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
