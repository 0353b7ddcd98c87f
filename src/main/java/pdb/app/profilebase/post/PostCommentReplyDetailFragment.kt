/*
 * Shows the reply thread of one comment. PostCommentReplyViewModel pages the replies by cursor and
 * appends the ones the user sends, and the fragment shows the comment as a header above them with
 * a row to reply. The comment, the board and the drafts come from the post screen's
 * PostCommentDetailViewModel via replyTarget, so that model must have set the target before this
 * fragment opens. A sent reply goes into the list, raises the comment's count and is announced
 * through SharePostCommentViewModel.
 */
package pdb.app.profilebase.post

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.launch
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.ui.BaseAdapter
import pdb.app.common.UserViewModel
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.R
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.CommentPage
import pdb.app.profilebase.comment.CommentsAdapter
import pdb.app.profilebase.comment.SendInfo
import pdb.app.profilebase.comment.SendResult
import pdb.app.profilebase.widgets.AppTopBar
import pdb.app.wording.R as WordingR
import unnamed.BoardReplyChecks
import unnamed.CommentUpdatedEvent
import unnamed.ListViewState
import unnamed.OnItemChildClickListener
import unnamed.UserItemPost
import unnamed.callApi
import unnamed.handleError

/** The replies of one comment of a post, paged, oldest first. */
class PostCommentReplyViewModel : UserViewModel() {
    private val replies = MutableStateFlow(CommentPage(emptyList(), ListViewState.LOADING))
    private val loaded = mutableListOf<Any>()
    /**
     * "0" asks for the first page; the cursor is null while a request runs and after the last
     * page.
     */
    private var cursor: String? = "0"

    fun repliesFlow(): Flow<CommentPage> = replies

    fun load(postId: String, commentId: String) {
        val from = cursor ?: return
        // Clearing the cursor first makes a second call, made while this one runs, return without
        // a request.
        cursor = null
        launch {
            val result = callApi(PostApi::class.java) { it.replies(postId, commentId, from) }
            if (result.error.handleError(false)) {
                // Restored on error so that the next call retries the same page.
                cursor = from
                replies.value = CommentPage(loaded.toList(), ListViewState.ERROR)
                return@launch
            }
            loaded.addAll(result.data.results)
            // Example: "0" returns 10 replies with nextCursor "r1". The next load asks for "r1",
            // and a null nextCursor ends paging.
            cursor = result.data.nextCursor
            publish(postId, commentId)
        }
    }

    private fun publish(postId: String, commentId: String) {
        val more = cursor?.let { { load(postId, commentId) } }
        replies.value = CommentPage(loaded.toList(), if (loaded.isEmpty()) ListViewState.EMPTY else ListViewState.SUCCESS, more)
    }

    fun onReplySent(postId: String, commentId: String, reply: UserItemPost) {
        // Sent replies go last, which matches the oldest-first order.
        loaded.add(reply)
        publish(postId, commentId)
    }
}

/**
 * The reply thread of a post's comment, pushed over the post screen: the comment on top, its
 * replies under it, and a row to reply. Replying passes the board's reply gate, as on the post.
 * Arguments: the post screen's, with "boardId" and "replyId" (the comment).
 */
class PostCommentReplyDetailFragment : BaseUserCommentFragment<PostCommentReplyViewModel>(
    R.layout.fragment_post_comment_reply_detail,
    PostCommentReplyViewModel::class.java
), OnItemChildClickListener {
    /**
     * postId and replyId must be in the arguments; reading either one without it throws.
     */
    private val postId by lazy { requireArguments().getString("postId")!! }
    private val boardId by lazy { requireArguments().getString("boardId").orEmpty() }
    private val commentId by lazy { requireArguments().getString("replyId")!! }
    private val adapter = CommentsAdapter(isPostComment = false)
    private var inputSheet: BlockingCommentInputSheet? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val postModel = obtainViewModel(PostCommentDetailViewModel::class.java, true)
        val comment = postModel.replyTarget()
        val titleBar = view.findViewById<AppTopBar>(R.id.titleBar)!!
        // With no reply target, the title shows 0, the hint shows an empty name, and taps do
        // nothing.
        view.findViewById<TextView>(R.id.tvTitle)!!.text = getString(WordingR.string.view_x_replies, comment?.commentCount ?: 0)
        titleBar.setClickListener { parentFragmentManager.popBackStack() }
        val input = view.findViewById<TextView>(R.id.tvComment)!!
        input.text = getString(WordingR.string.reply_to_x, comment?.authorUsername().orEmpty())
        input.setOnClickListener { reply(comment ?: return@setOnClickListener, postModel) }

        // A second adapter holds only the comment and is placed first in the concat adapter, so it
        // stays above the replies.
        val header = CommentsAdapter(isPostComment = false)
        header.setDatas(listOfNotNull(comment))
        header.setOnItemChildClickListener(this)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter.buildConcatAdapter(viewLifecycleOwner.lifecycle, {}, { _, _ -> }, { viewModel.repliesFlow() })
            .apply { addAdapter(0, header) }
        adapter.setOnItemChildClickListener(this)
        // Starts the first page; later pages come through the page's load-more action.
        viewModel.load(postId, commentId)
    }

    /** A tap on the comment or a reply replies in the thread. */
    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Only taps on a comment cell or its text count. Whichever row was tapped, the reply goes
        // to the thread's comment.
        if (view.id != R.id.layoutCommentCell && view.id != R.id.tvCommentContent) return
        val postModel = obtainViewModel(PostCommentDetailViewModel::class.java, true)
        reply(postModel.replyTarget() ?: return, postModel)
    }

    private fun reply(comment: UserItemPost, postModel: PostCommentDetailViewModel) {
        // Without the post screen's board, no sheet opens.
        val board = postModel.board() ?: return
        if (!BoardReplyChecks.canReply(board, requireContext(), "join_to_reply")) return
        // Closes any open sheet so that only one is shown.
        inputSheet?.close()
        inputSheet = BlockingCommentInputSheet.newInstance(
            SendInfo(boardId, postId, comment.id(), postModel.draft(comment.id())), true, board.canPostAudio
        ) { text -> postModel.saveDraft(comment.id(), text) }
            .showWithTitle(getString(WordingR.string.reply_to_x, comment.authorUsername()), parentFragmentManager) { result: SendResult ->
                val reply = result.comment() ?: return@showWithTitle
                // Adds the reply to this list and raises the comment's own count. It then tells
                // the post screen, through the shared view model, that the comment changed.
                viewModel.onReplySent(postId, commentId, reply)
                comment.commentCount++
                obtainViewModel(SharePostCommentViewModel::class.java, true)
                    .update(CommentUpdatedEvent(-1, comment.id(), postId, comment.content))
            }
    }

    override fun onDestroyView() {
        // Closes the sheet together with the view, so no sheet stays open after the view is gone.
        inputSheet?.close()
        inputSheet = null
        super.onDestroyView()
    }
}
