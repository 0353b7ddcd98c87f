/*
 * Fills a comment cell's name line and its composed action bar from one UserItemPost. The bar's
 * vote and comment taps are forwarded as clicks on the cell's older vote views and its root, whose
 * listeners the adapter set. Those vote views are then hidden, since the bar shows the counts.
 * Gift, save and share open sheets from the fragment that holds the cell.
 */
package pdb.app.profilebase.comment

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import pdb.app.common.UserContext
import pdb.app.common.collections.PickCollectionArgs
import pdb.app.common.collections.PickCollectionFolderSheet
import pdb.app.fundation.award.AwardsConsumeSheet
import pdb.app.profilebase.databinding.ItemCommentCellBinding
import pdb.app.profilebase.post.PostCommentDetailViewModel
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.repo.community.PostItem
import unnamed.ActionsStyle
import unnamed.CommentItem
import unnamed.CommentState
import unnamed.ContentType
import unnamed.PbdGreenUser
import unnamed.ShareLinks
import unnamed.UserItemPost

/**
 * A comment cell's name line (appendUserName: the name by user kind, AI label, OP tag, badges, the
 * reply target) and its action bar (BottomActions). The bar's taps go through the cell's vote and
 * comment views, so the list's child-click listener gets them by those views' ids. A post's comment
 * has the gift, save and share of the post screen: the award sheet of a comment reply, the collection
 * sheet, the share of its post; an analysis reply shows none of them. A reply to the thread's top
 * reply shows no reply target ([showReplyTo] false).
 */
internal fun ItemCommentCellBinding.bindNameAndActions(comment: UserItemPost, style: ActionsStyle, showReplyTo: Boolean = true) {
    val context = root.context
    // With showReplyTo false no reply target is passed, so the name line names only the author.
    val replyUser = comment.replyUser?.takeIf { showReplyTo }
    // Needed so that any clickable spans in the name line react to taps.
    tvUsername.movementMethod = LinkMovementMethod.getInstance()
    tvUsername.text = SpannableStringBuilder().apply {
        appendUserName(
            context, comment.authorUserId(), comment.authorUsername(), comment.postAuthorId,
            replyUser?.id, replyUser?.username, comment.author(), replyUser,
            comment.author() is PbdGreenUser, null, tvUsername,
        )
    }
    // awardCount falls back to 0 and isAwarded to false when the comment has no award.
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
        hasContentActions = comment !is CommentItem,
    )
    // These lambdas run only on a tap, when the cell sits in a fragment's view; findFragment
    // throws when it does not.
    val host = { FragmentManager.findFragment<Fragment>(root) }
    val fm = { host().parentFragmentManager }
    // The post comes from the activity's PostCommentDetailViewModel; when that holds no PostItem,
    // share does nothing.
    val post = { ViewModelProvider(host().requireActivity())[PostCommentDetailViewModel::class.java].postState().value?.post() as? PostItem }
    actionsBar.setContent {
        BottomActions(
            state,
            onVoteUpClick = { ivVote.performClick() },
            onVoteDownClick = { ivDownVote.performClick() },
            onCommentClick = { root.performClick() },
            onAwardClick = { AwardsConsumeSheet.show(fm(), ContentType.POST_REPLY, comment.id(), "post_comment", comment.award) },
            onSaveClick = { PickCollectionFolderSheet.show(fm(), PickCollectionArgs(UserContext.get().userId(), ContentType.POST_REPLY.text, comment.id())) },
            onShareClick = { post()?.let { ShareToSheet.show(fm(), "", ShareLinks.postLink(it.postId(), it.boardId()), "Comment") } },
        )
    }
    // Hidden, yet their click listeners still run through performClick, which is how the bar's
    // vote taps reach the list.
    listOf<View>(ivVote, tvVoteCount, ivDownVote, tvDownVoteCount).forEach { it.visibility = View.GONE }
}
