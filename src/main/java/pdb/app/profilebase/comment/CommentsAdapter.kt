/*
 * Binds the comment rows of a RecyclerView from CommentPage snapshots. buildConcatAdapter collects
 * a page flow on a lifecycle, replaces the rows with each page's items and reports the count.
 * Binding a row near the end asks for the page's loadMore once per page. Events from elsewhere (a
 * new comment, edited text, an award change) find a row by id and either update it in place or put
 * it on top. Each cell fills its own views, then hands the name line and the action bar to
 * bindNameAndActions.
 */
package pdb.app.profilebase.comment

import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.ConcatAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemCommentCellBinding
import pdb.app.wording.R as WordingR
import unnamed.ActionsStyle
import unnamed.AwardChangedEvent
import unnamed.AwardEvent
import unnamed.AwardsState
import unnamed.CommentChangedEvent
import unnamed.CommentUpdatedEvent
import unnamed.OnItemChildClickListener
import unnamed.UserItemPost

/**
 * The comments (or replies) of a post: a cell each with the author, the text, the replies' summary,
 * the time and the votes. Taps on a cell's parts go to the [OnItemChildClickListener] with the
 * cell's position in this adapter. The rows come page by page from a [CommentPage] flow.
 */
class CommentsAdapter(
    private val isPostComment: Boolean = false,
    private val showMoreFunc: Boolean = false,
) : BaseAdapter<Any>() {
    /**
     * The latest page; its loadMore is what binds near the end call.
     */
    private var page: CommentPage? = null
    /**
     * The page whose loadMore was already asked for, compared by identity, so each page asks at
     * most once and a new page object allows the next ask.
     */
    private var askedMore: CommentPage? = null
    private var onRefresh: (() -> Unit)? = null
    private var sourceCommentId: String? = null
    private var collectJob: Job? = null

    /**
     * Shows the pages of [pagingFlow] while [lifecycle] lasts, telling [onLoadStateChanged] the row
     * count and the page after each; [resetList] calls [onRefresh]. The returned adapter holds this
     * one, for headers and footers to go around it.
     */
    fun buildConcatAdapter(
        lifecycle: Lifecycle,
        onRefresh: () -> Unit,
        onLoadStateChanged: (Int, CommentPage) -> Unit,
        pagingFlow: () -> Flow<CommentPage>,
    ): ConcatAdapter {
        this.onRefresh = onRefresh
        // A view made again (back from a pushed screen) binds again: the earlier collector stops.
        collectJob?.cancel()
        // The collector stops with the lifecycle's scope; onLoadStateChanged sees itemCount after
        // the rows are set.
        collectJob = lifecycle.coroutineScope.launch {
            pagingFlow().collect {
                page = it
                setDatas(it.items)
                onLoadStateChanged(itemCount, it)
            }
        }
        return ConcatAdapter(this)
    }

    /** Clears the rows until the next page comes. */
    fun resetList() {
        // The rows stay empty until onRefresh leads the flow to send a page.
        setDatas(emptyList())
        onRefresh?.invoke()
    }

    fun itemAt(position: Int): Any? = getDataAt(position)

    fun getItemOrNull(position: Int): Any? = getDataAt(position)

    fun items(): List<Any> = datas.toList()

    fun setList(rows: List<Any>) = setDatas(rows)

    fun addData(rows: List<Any>) = addDatas(rows)

    /** A reply to the thread's top reply [id] names no reply target. */
    fun setSourceCommentId(id: String) {
        sourceCommentId = id
    }

    /** [buildConcatAdapter] without a refresh. */
    fun withLoadState(lifecycle: Lifecycle, block: (Int, CommentPage) -> Unit, flow: () -> Flow<CommentPage>): ConcatAdapter =
        buildConcatAdapter(lifecycle, {}, block, flow)

    fun updateAward(event: AwardEvent) = updateAward(event.targetId(), event.state())

    override fun getItem(position: Int): Any? = getDataAt(position)

    fun removeAt(position: Int) {
        val rows = datas.toMutableList()
        // A position out of range is ignored.
        if (position !in rows.indices) return
        rows.removeAt(position)
        setDatas(rows)
    }

    /** A new comment goes on top. */
    fun insertComment(event: CommentChangedEvent) {
        val comment = event.comment() ?: return
        // A comment already in the list, matched by id, is not added twice.
        if (datas.any { (it as? UserItemPost)?.id() == comment.id() }) return
        setDatas(listOf<Any>(comment) + datas)
    }

    fun updateItem(event: CommentUpdatedEvent) {
        // The event's position is tried first, and the row is searched by id when it does not
        // match. For example, hint 3 holding another id while the id sits at row 5 gives 5; a
        // missing id gives -1.
        val position = indexOf(event.targetId(), event.getPosition())
        val item = itemAt(position) as? UserItemPost ?: return
        // The row object is changed in place and rebound, while the list itself stays the same.
        item.content = event.content()
        notifyItemChanged(position)
    }

    fun updateAward(event: AwardChangedEvent) = updateAward(event.targetId(), event.state())

    private fun updateAward(id: String, state: AwardsState) {
        // An award event carries no position, so -1 serves as no hint and leaves the search by id.
        val position = indexOf(id, -1)
        val item = itemAt(position) as? UserItemPost ?: return
        item.award = state
        notifyItemChanged(position)
    }

    /** Whether a comment of the list is pinned. */
    fun pinState(): Boolean = datas.any { (it as? UserItemPost)?.isPin() == true }

    /** The row of the comment [id]: at [hint] when it is there, else where it is found (-1 when not). */
    private fun indexOf(id: String, hint: Int): Int =
        if ((itemAt(hint) as? UserItemPost)?.id() == id) hint else datas.indexOfFirst { (it as? UserItemPost)?.id() == id }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> =
        CommentHolder(ItemCommentCellBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /** Near the end the next page is asked for, after the bind (the list may not change while it lays out). */
    override fun onBindViewHolder(holder: BaseViewHolder<Any>, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val page = page
        // With 20 rows, binding row 17, 18 or 19 asks for more; a page without loadMore, the last
        // one, never asks.
        if (page != null && position >= itemCount - 3 && page.loadMore != null && askedMore !== page) {
            askedMore = page
            // Posted to the main looper so the next page arrives after this bind and layout
            // finish.
            Handler(Looper.getMainLooper()).post { page.loadMore.invoke() }
        }
    }

    private inner class CommentHolder(private val binding: ItemCommentCellBinding) : BaseViewHolder<Any>(binding.root, this) {
        init {
            // Clicks on these views reach the OnItemChildClickListener, and the action bar's taps
            // arrive as performClick on some of them.
            listOf(binding.root, binding.tvCommentContent, binding.summayReplyView, binding.ivMore, binding.ivVote,
                binding.tvVoteCount, binding.ivDownVote, binding.tvDownVoteCount).forEach { bindClick(it) }
        }

        override fun bind(item: Any, position: Int) {
            val comment = item as? UserItemPost ?: return
            val context = binding.root.context
            binding.ivUserCover.load(comment.author()?.avatar)
            binding.tvCommentContent.text = comment.content
            binding.tvTime.text = DateUtils.getRelativeTimeSpanString(comment.createdAt)
            // The reply summary shows only in a post's comment list and only when there are
            // replies; with 3 replies it reads view_x_replies filled with 3.
            binding.summayReplyView.isVisible = isPostComment && comment.commentCount > 0
            binding.summayReplyView.text = context.getString(WordingR.string.view_x_replies, comment.commentCount)
            // The more button shows for post comments, or where showMoreFunc asks for it.
            binding.ivMore.isVisible = isPostComment || showMoreFunc
            binding.tvVoteCount.text = comment.upCount.toString()
            binding.tvDownVoteCount.text = comment.downCount.toString()
            // A reply whose replyId is the thread's top reply names no target; with no
            // sourceCommentId set, only a reply with a null replyId hides it.
            binding.bindNameAndActions(comment, ActionsStyle.NewActions, comment.replyId != sourceCommentId)
        }
    }
}
