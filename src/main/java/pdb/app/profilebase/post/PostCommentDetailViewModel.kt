/*
 * Keeps the post screen's state in flows the fragment collects: the post with its load state, its
 * awards, the paged comment rows, and one-off signals for a sent comment and a highlight request.
 * load fetches the post first and only then starts the comment pages. Votes, sends and blocks
 * change rows in place and republish them through publish, which builds each CommentPage from the
 * shared loaded list. Paging, sorting and voting read the post from postState and do nothing while
 * it is null.
 */
package pdb.app.profilebase.post

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.yield
import pdb.app.base.ui.BottomAction
import pdb.app.common.UserViewModel
import pdb.app.profilebase.board.Board
import pdb.app.profilebase.comment.CommentPage
import pdb.app.profilebase.comment.SendResult
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.common.VoteType
import pdb.app.repo.user.UserItem
import pdb.app.wording.R as WordingR
import unnamed.AwardChangedEvent
import unnamed.AwardsState
import unnamed.ContentType
import unnamed.EventBus
import unnamed.FollowStateEvent
import unnamed.ListState
import unnamed.ListViewState
import unnamed.SortParam
import unnamed.UserBlockedEvent
import unnamed.UserItemPost
import unnamed.callApi
import unnamed.handleError

/** The post screen's state: the post and its board, its paged comments, votes, follows and drafts. */
class PostCommentDetailViewModel : UserViewModel() {
    /**
     * post is null while loading and after an error; state tells which of the two applies.
     */
    class PostState(private val post: UserItemPost?, val state: ListState) {
        fun post(): UserItemPost? = post
    }

    private val postState = MutableStateFlow<PostState?>(null)
    /**
     * Starts empty, then takes the post's awards and any AwardChangedEvent for this post.
     */
    private val awards = MutableStateFlow(AwardsState())
    private val comments = MutableStateFlow(CommentPage(emptyList(), ListViewState.LOADING))
    /**
     * There is no replay and room for one event, so tryEmit in onCommentSent does not fail while a
     * collector is busy. With no collector, the signal is dropped.
     */
    private val sent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Stays null until a load with an award id sets it to true.
     */
    private val highlight = MutableStateFlow<Boolean?>(null)
    /**
     * Unsent reply text, keyed by comment id, kept for as long as the view model lives.
     */
    private val drafts = mutableMapOf<String, String>()
    /**
     * Comment rows in shown order, shared by paging, sends, votes and blocks. Each publish copies
     * it, so an emitted page never changes later.
     */
    private val loaded = mutableListOf<Any>()
    private var board: Board? = null
    private var boardId: String? = null
    private var sort = SortParam("default")
    /**
     * null before the first page, which is then requested as "0", and again after the last page.
     */
    private var cursor: String? = null
    private var loadJob: Job? = null
    private var awardUpdates: Job? = null
    private var replyTarget: UserItemPost? = null

    fun currentBoardId(): String? = boardId

    fun board(): Board? = board

    fun postState(): StateFlow<PostState?> = postState

    fun awardState(): Flow<AwardsState> = awards

    fun pagingFlow(): Flow<CommentPage> = comments

    fun commentSent(): Flow<Unit> = sent

    fun highlightState(): Flow<Boolean?> = highlight

    fun draft(id: String): String? = drafts[id]

    fun saveDraft(id: String, text: String) {
        drafts[id] = text
    }

    fun bindShareViewModel(model: SharePostCommentViewModel) = Unit

    /** The comment whose reply thread opens next. */
    fun setReplyTarget(item: UserItemPost) {
        replyTarget = item
    }

    fun replyTarget(): UserItemPost? = replyTarget

    /** Loads the post, its board and the first page of comments; an award id asks to show the comments. */
    fun load(boardId: String?, postId: String, awardId: String?) {
        this.boardId = boardId
        // Cancels the previous subscription so that a reload does not add a second listener.
        awardUpdates?.cancel()
        awardUpdates = launch {
            EventBus.subscribe {
                if (it is AwardChangedEvent && it.targetType() == ContentType.POST && it.targetId() == postId) awards.value = it.state()
            }
        }
        launch {
            postState.value = PostState(null, ListState.LOADING)
            val result = callApi(PostApi::class.java) { it.post(postId) }
            if (result.error.handleError()) {
                postState.value = PostState(null, ListState.ERROR)
                comments.value = CommentPage(emptyList(), ListViewState.ERROR)
                return@launch
            }
            board = result.data.board
            // The post's own board id replaces the one passed in.
            this@PostCommentDetailViewModel.boardId = result.data.post.boardId()
            awards.value = result.data.post.award ?: AwardsState()
            postState.value = PostState(result.data.post, ListState.SUCCESS)
            // Comments load only after the post has loaded. On a post error, the list shows the
            // error without making a request.
            loadComments(postId, refresh = true)
            if (!awardId.isNullOrEmpty()) highlight.value = true
        }
    }

    fun setSort(sort: SortParam) {
        this.sort = sort
        // The sort is kept even when there is no post yet, so the first comment load after it uses
        // that sort.
        val postId = postState.value?.post()?.id() ?: return
        loadComments(postId, refresh = true)
    }

    fun reloadComments(boardId: String?, postId: String) {
        // A post that never loaded needs the full load; otherwise only the comments refresh.
        if (postState.value?.post() == null) load(boardId, postId, null) else loadComments(postId, refresh = true)
    }

    /**
     * A refresh replaces a running load; a next page waits for it. The load starts after the caller's turn, so
     * that what the caller does next (the fragment clears the list after a sort or a retry) comes before the page.
     */
    private fun loadComments(postId: String, refresh: Boolean) {
        // A next-page request made while any load is running is dropped rather than queued, so the
        // same cursor is never fetched twice.
        if (!refresh && loadJob?.isActive == true) return
        loadJob?.cancel()
        loadJob = launch {
            yield()
            if (refresh) {
                // The rows are cleared inside the job, after the yield, so a refresh that is
                // cancelled before it runs leaves them alone.
                loaded.clear()
                cursor = null
            }
            // Shows LOADING together with the rows already there, so the list keeps them while the
            // next page loads.
            comments.value = CommentPage(loaded.toList(), ListViewState.LOADING)
            // Example: the first page returns 20 rows with nextCursor "c1". The rows are kept and
            // the next page asks for "c1"; a page whose nextCursor is null ends the list.
            val result = callApi(PostApi::class.java) { it.comments(postId, sort.value, cursor ?: "0") }
            if (result.error.handleError(false)) {
                // The cursor is left unchanged, so the next request retries the same page.
                comments.value = CommentPage(loaded.toList(), ListViewState.ERROR)
                return@launch
            }
            loaded.addAll(result.data.results)
            cursor = result.data.nextCursor
            publish(postId)
        }
    }

    private fun publish(postId: String) {
        // The load-more action exists only while a cursor is left.
        val more = cursor?.let { { loadComments(postId, refresh = false) } }
        comments.value = CommentPage(loaded.toList(), if (loaded.isEmpty()) ListViewState.EMPTY else ListViewState.SUCCESS, more)
    }

    /** A comment on the post, sent by the input sheet: it goes on top of the list. */
    fun onCommentSent(result: SendResult) {
        val comment = result.comment() ?: return
        val post = postState.value?.post() ?: return
        // A new comment goes above the fetched rows, and the post's count rises by one.
        loaded.add(0, comment)
        changeCommentCount(1)
        publish(post.id())
        sent.tryEmit(Unit)
    }

    /** A reply to the comment at that position: the comment counts it. */
    fun onCommentSent(result: SendResult, position: Int) {
        if (result.comment() == null) return
        // A reply is counted only on its parent, the row at position in loaded. A position outside
        // that range, or on another row type, counts nothing, but the list still republishes.
        val post = postState.value?.post() ?: return
        (loaded.getOrNull(position) as? UserItemPost)?.let { it.commentCount++ }
        publish(post.id())
    }

    fun changeCommentCount(delta: Int) {
        val state = postState.value ?: return
        val post = state.post() ?: return
        // The count never goes below zero: a count of 0 with a delta of -1 stays 0.
        post.commentCount = (post.commentCount + delta).coerceAtLeast(0)
        // Emits a new PostState instance, because StateFlow skips a value equal to the current one
        // and PostState compares by identity.
        postState.value = PostState(post, state.state)
    }

    fun vote(boardId: String, postId: String, commentId: String?, position: Int, voteType: VoteType = VoteType.up()) =
        sendVote(postId, commentId, position, voteType.value)

    fun cancelVote(boardId: String, postId: String, commentId: String?, position: Int, voteType: VoteType) =
        sendVote(postId, commentId, position, 0)

    private fun sendVote(postId: String, commentId: String?, position: Int, vote: Int) {
        launch {
            val result = callApi(PostApi::class.java) { it.vote(postId, PostApi.VoteBody(commentId, vote)) }
            if (result.error.handleError()) return@launch
            // A null commentId means the post; a comment is found by its position in loaded when
            // the response arrives.
            val item = if (commentId == null) postState.value?.post() else loaded.getOrNull(position) as? UserItemPost
            // The rows may have changed during the call, so the id check keeps the counts off a
            // different comment.
            if (item == null || (commentId != null && item.id() != commentId)) return@launch
            item.upCount = result.data.upCount
            item.downCount = result.data.downCount
            item.myVote = result.data.myVote
            // The post republishes as SUCCESS in a new PostState; a comment republishes the whole
            // page.
            if (commentId == null) postState.value = PostState(item, ListState.SUCCESS) else publish(postId)
        }
    }

    fun followUser(currentUserId: String, author: UserItem) {
        launch { setFollow(author, true) }
    }

    suspend fun unfollowUser(author: UserItem) = setFollow(author, false)

    private suspend fun setFollow(author: UserItem, follow: Boolean) {
        val result = callApi(PostApi::class.java) { it.follow(author.id, PostApi.FollowBody(follow)) }
        if (result.error.handleError()) return
        // On success, the author object is changed in place and other screens learn of the change
        // through the event bus.
        author.followState = result.data.followState
        EventBus.post(FollowStateEvent(author.id, result.data.followState))
    }

    /** Drops the rows of a user the current user blocked. */
    suspend fun onUserBlocked(event: UserBlockedEvent) {
        val post = postState.value?.post() ?: return
        // Only comment rows are removed; the post itself stays, even when its author is the
        // blocked user.
        loaded.removeAll { it is UserItemPost && it.authorUserId() == event.userId() }
        publish(post.id())
    }

    /**
     * The actions on the post (position -1) or a comment: copy its text, and block its author when
     * that is someone else.
     */
    fun showMoreActions(
        fm: FragmentManager,
        item: UserItemPost,
        view: View?,
        position: Int,
        highLight: Boolean,
        board: Board?,
        isComment: Boolean,
        pin: Boolean?,
        aiFriendModel: AIFriendAPIModel? = null,
    ) {
        val context = view?.context ?: return
        val cells = mutableListOf<BottomAction.CellItem>(
            BottomAction.ButtonCell(COPY, context.getString(WordingR.string.common_copy), 0)
        )
        // Blocking is offered only for another user's content.
        if (item.authorUserId() != userContext.userId()) {
            cells += BottomAction.ButtonCell(BLOCK, context.getString(WordingR.string.block_user), 0, isDanger = true)
        }
        BottomAction.create(arrayOf(BottomAction.ActionGroup(cells.toTypedArray()), BottomAction.cancelGroup(context, 0))) {
            when (it.id) {
                COPY -> (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("comment", item.content))
                BLOCK -> launch { block(item.authorUserId()) }
            }
        }.show(fm, "moreActions")
    }

    private suspend fun block(userId: String) {
        val result = callApi(PostApi::class.java) { it.block(userId) }
        // The UserBlockedEvent is posted only when the call succeeds. onUserBlocked is the handler
        // that drops that user's rows.
        if (!result.error.handleError()) EventBus.post(UserBlockedEvent(userId))
    }

    companion object {
        /**
         * Cell ids that the action sheet's callback matches on.
         */
        private const val COPY = 1
        private const val BLOCK = 2
    }
}
