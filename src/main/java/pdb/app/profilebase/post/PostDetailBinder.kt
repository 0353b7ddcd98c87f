/*
 * Writes one post into views that already exist, so it can run again whenever the post changes.
 * The fields only PostItem has (mentions, tags and board name) come from a cast, and another
 * UserItemPost type leaves them null.
 */
package pdb.app.profilebase.post

import android.widget.TextView
import androidx.core.content.ContextCompat
import pdb.app.base.R as BaseR
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import pdb.app.profilebase.databinding.ViewTopBarCoverInfoBinding
import pdb.app.profilebase.widgets.BottomActionBar
import pdb.app.repo.community.PostItem
import pdb.app.wording.R as WordingR
import unnamed.UserItemPost
import unnamed.bindAudio
import unnamed.buildContent
import unnamed.setTextOrGone

/** Shows the post: its content in the list's header, its author and board in the top bar, its votes and comments in the bottom bar. */
internal fun bindPost(
    source: ViewPsotCommentSourceContentBinding,
    topBar: ViewTopBarCoverInfoBinding,
    bottomBar: BottomActionBar,
    followView: UserFollowStateView,
    post: UserItemPost,
) {
    val item = post as? PostItem
    source.postItem.run {
        setTextOrGone(tvFeedTitle, post.title)
        tvCommentContent.text = UserItemPost.buildContent(post.content, item?.mentions, tags = item?.tags)
        imagesPager.setImages(post.images)
        // Only the first audio is shown; bindAudio gets null when the post has none.
        bindAudio(post.audios?.firstOrNull(), postAudioView)
        tvQuoteBoardName.text = item?.boardName()
    }
    topBar.coverView.load(post.author()?.avatar)
    topBar.tvName.text = post.authorUsername()
    topBar.bgProfile.text = item?.boardName()
    // The follow view changes only when the post has an author.
    post.author()?.let { followView.setFollowState(it.followState, "none") }

    val context = bottomBar.context
    val plain = ContextCompat.getColor(context, BaseR.color.gray_03)
    // The up arrow is green only when the user voted up, and the down arrow takes its color only
    // when the user voted down; otherwise both stay gray.
    bottomBar.findViewById<TextView>(R.id.ivVote)!!.setTextColor(if (post.isVoteUp()) ContextCompat.getColor(context, BaseR.color.pbdgreen_04) else plain)
    bottomBar.findViewById<TextView>(R.id.ivDownVote)!!.setTextColor(if (post.isVoteDown()) ContextCompat.getColor(context, BaseR.color.vote_down) else plain)
    bottomBar.findViewById<TextView>(R.id.tvVoteCount)!!.text = post.upCount.toString()
    bottomBar.findViewById<TextView>(R.id.tvDownVoteCount)!!.text = post.downCount.toString()
    // The count is formatted into the comment_x string.
    bottomBar.findViewById<TextView>(R.id.tvComment)!!.text = context.getString(WordingR.string.comment_x, post.commentCount)
}
