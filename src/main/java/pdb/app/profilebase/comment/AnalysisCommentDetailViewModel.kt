/*
 * Drives a reply thread under a profile analysis. loadDetail fetches the top reply into one
 * StateFlow, then the replies come page by page into a mutable list that publish copies into a
 * CommentPage flow. Sending, editing, voting, deleting and blocking each make one API call and
 * report through that list, the one-shot newReply and resend flows, or app-wide events. loadDetail
 * must run first, since every later call reads the profile, analysis and reply ids it stores.
 */
package pdb.app.profilebase.comment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.ui.BottomAction
import pdb.app.common.UserViewModel
import pdb.app.profilebase.post.PostApi
import pdb.app.repo.analysis.AnalysisApi
import pdb.app.repo.common.VoteType
import pdb.app.wording.R as WordingR
import unnamed.AnalysisListUiState
import unnamed.CbpEventCenter
import unnamed.CommentDeletedEvent
import unnamed.CommentItem
import unnamed.ListState
import unnamed.ListViewState
import unnamed.UserBlockedEvent
import unnamed.callApi
import unnamed.handleError

/** A sent reply: its row [index] and its thread's row [parentIndex], the reply (none when it failed), and the send's state. */
data class NewReplyResult(val index: Int, val parentIndex: Int, val comment: CommentItem?, private val status: ListState) {
    fun status(): ListState = status
}

/**
 * Only SUCCESS counts; LOADING, ERROR and NONE do not.
 */
fun ListState.isSuccess(): Boolean = this == ListState.SUCCESS

/** An edit of a reply sent again: NONE asks for the new text, then SUCCESS or ERROR; [position] -1 is the thread's top reply. */
class ResendState(private val loadState: ListState, private val comment: CommentItem, private val index: Int, private val position: Int) {
    fun loadState() = loadState
    fun comment() = comment
    fun index() = index
    fun getPosition() = position
}

/** The analysis screen's reply count, shared with the reply threads it opens. */
class CommentDetailViewModel : ViewModel() {
    /**
     * Starts at 0 and moves only by changeReplyCount's delta, e.g. 5 with -1 gives 4.
     */
    val replyCount = MutableStateFlow(0)

    fun changeReplyCount(delta: Int) {
        replyCount.value += delta
    }
}

/**
 * A reply thread under an analysis of a profile: the top reply, its replies page by page, and
 * sending, editing, deleting and voting on them against the server.
 */
class AnalysisCommentDetailViewModel : UserViewModel() {
    /**
     * Starts LOADING; loadDetail turns it into ERROR, or into SUCCESS with the top reply.
     */
    private val source = MutableStateFlow(AnalysisListUiState(state = ListState.LOADING))
    private val total = MutableStateFlow(0)
    private val replies = MutableStateFlow(CommentPage(emptyList(), ListViewState.LOADING))
    /**
     * Shared flows without replay: a value emitted while nothing collects is lost, and the buffer
     * of four lets tryEmit succeed while a collector lags.
     */
    private val newReply = MutableSharedFlow<NewReplyResult?>(extraBufferCapacity = 4)
    private val resend = MutableSharedFlow<ResendState?>(extraBufferCapacity = 4)
    /**
     * Every reply row loaded or sent so far, in order; it leaves this class only as a copy made by
     * toList.
     */
    private val loaded = mutableListOf<Any>()
    /**
     * Unsent text for each target id, kept from sendReply until that send succeeds.
     */
    private val drafts = mutableMapOf<String, String>()
    /**
     * The next page's cursor: "0" asks for the first page, and null means a load is running or
     * there are no more pages.
     */
    private var cursor: String? = "0"
    private var profileId = ""
    private var analysisId = ""
    private var replyId = ""

    fun sourceCommentState(): StateFlow<AnalysisListUiState> = source
    fun totalCount(): Flow<Int> = total
    fun repliesFlow(): Flow<CommentPage> = replies
    fun newReplyResult(): Flow<NewReplyResult?> = newReply
    fun resendState(): Flow<ResendState?> = resend
    fun draft(id: String): String? = drafts[id]

    fun changeReplyCount(delta: Int) {
        total.value += delta
    }

    @Suppress("UNUSED_PARAMETER")
    fun loadDetail(profileId: String, commentId: String, replyId: String, awardId: String?) {
        // Stored before the request, since paging, sending, editing and deleting all read these
        // ids.
        this.profileId = profileId
        analysisId = commentId
        this.replyId = replyId
        launch {
            val result = callApi(AnalysisApi::class.java) { it.reply(profileId, commentId, replyId) }
            if (result.error.handleError(false)) {
                source.value = AnalysisListUiState(state = ListState.ERROR)
                return@launch
            }
            total.value = result.data.total
            source.value = AnalysisListUiState(result.data.reply, ListState.SUCCESS)
            // The first page is asked for only after the top reply loads; when the detail fails,
            // replies stays LOADING.
            loadMore()
        }
    }

    private fun loadMore() {
        val from = cursor ?: return
        // Cleared while the request runs, so a second call made in that time returns at once
        // instead of loading the same page twice.
        cursor = null
        launch {
            val result = callApi(AnalysisApi::class.java) { it.replies(profileId, analysisId, replyId, from) }
            if (result.error.handleError(false)) {
                // The cursor is put back so the same page can be asked for again, and the rows
                // already loaded are kept with an ERROR state.
                cursor = from
                replies.value = CommentPage(loaded.toList(), ListViewState.ERROR)
                return@launch
            }
            loaded.addAll(result.data.results)
            // A null next cursor ends paging: publish then hands out no loadMore, so the adapter
            // stops asking.
            cursor = result.data.nextCursor
            publish()
        }
    }

    private fun publish() {
        replies.value = CommentPage(loaded.toList(), ListViewState.SUCCESS, cursor?.let { { loadMore() } })
    }

    /** Sends [payload] as a reply to [targetId]; its text stays the target's draft until it is sent. */
    fun sendReply(targetId: String, payload: Payload) {
        val text = payload.text().orEmpty()
        // Written before the call, so a failed send leaves the text to be restored as the draft.
        drafts[targetId] = text
        launch {
            val result = callApi(AnalysisApi::class.java) { it.sendReply(profileId, analysisId, AnalysisApi.ReplyBody(text, targetId)) }
            // An error is handled and leaves reply null; on success the reply is appended, so
            // loaded.size - 1 is its row.
            val reply = if (result.error.handleError()) null else result.data
            if (reply != null) {
                drafts -= targetId
                loaded += reply
            }
            newReply.emit(NewReplyResult(loaded.size - 1, -1, reply, ListState.SUCCESS))
        }
    }

    /** A reply that the input sheet sent itself. */
    fun handleSendResult(result: SendResult) {
        newReply.tryEmit(NewReplyResult(loaded.size, -1, result.comment() as? CommentItem, ListState.SUCCESS))
    }

    /** Sends the edited text of [comment] (row [index], -1 for the top reply). */
    fun resend(comment: CommentItem, content: String, index: Int) {
        launch {
            val result = callApi(AnalysisApi::class.java) {
                it.editReply(profileId, analysisId, comment.id(), AnalysisApi.ContentBody(content))
            }
            // On an error the same comment and index come back with ERROR, and the comment's text
            // is unchanged.
            if (result.error.handleError()) {
                resend.emit(ResendState(ListState.ERROR, comment, index, index))
                return@launch
            }
            // The server's text is written into the shared comment object, so every holder of that
            // object sees the edit.
            comment.content = result.data.content
            resend.emit(ResendState(ListState.SUCCESS, comment, index, index))
        }
    }

    fun vote(profileId: String, commentId: String, replyId: String, index: Int) =
        castVote(profileId, commentId, replyId, index, VoteType.up())

    /**
     * castVote sends voteType's value and cancelVote sends 0 whatever type it is given; neither
     * uses the index, since sendVote finds the row by id.
     */
    @Suppress("UNUSED_PARAMETER")
    fun castVote(profileId: String, commentId: String, replyId: String, index: Int, voteType: VoteType) =
        sendVote(profileId, commentId, replyId, voteType.value)

    @Suppress("UNUSED_PARAMETER")
    fun cancelVote(profileId: String, commentId: String, replyId: String, index: Int, voteType: VoteType) =
        sendVote(profileId, commentId, replyId, 0)

    /** The voted reply is found by its id: the rows of the list may have moved since the tap. */
    private fun sendVote(profileId: String, commentId: String, replyId: String, vote: Int) {
        launch {
            val result = callApi(AnalysisApi::class.java) { it.vote(profileId, commentId, replyId, AnalysisApi.VoteBody(vote)) }
            if (result.error.handleError()) return@launch
            // Rows are searched in loaded only; when no loaded row has this id, no counts change.
            val row = loaded.firstOrNull { (it as? CommentItem)?.id() == replyId } as? CommentItem ?: return@launch
            row.upCount = result.data.upCount
            row.downCount = result.data.downCount
            row.myVote = result.data.myVote
            publish()
        }
    }

    /** Copy; for the user's own reply edit and delete; for another's, block its author. */
    @Suppress("UNUSED_PARAMETER")
    fun showMoreSheet(fm: FragmentManager, comment: CommentItem, contentView: View, position: Int, forDetail: Boolean = false) {
        val context = contentView.context
        // Ownership is decided by comparing the reply's author with the signed-in user.
        val mine = comment.authorUserId() == currentUserId()
        val cells = mutableListOf<BottomAction.CellItem>(BottomAction.ButtonCell(COPY, context.getString(WordingR.string.common_copy)))
        if (mine) {
            cells += BottomAction.ButtonCell(EDIT, context.getString(WordingR.string.common_edit))
            cells += BottomAction.ButtonCell(DELETE, context.getString(WordingR.string.common_delete), isDanger = true)
        } else {
            cells += BottomAction.ButtonCell(BLOCK, context.getString(WordingR.string.block_user), isDanger = true)
        }
        // The sheet shows this action group and a cancel group; the callback gets the id of the
        // tapped cell.
        BottomAction.create(arrayOf(BottomAction.ActionGroup(cells.toTypedArray()), BottomAction.cancelGroup(context, 0))) {
            when (it.id) {
                COPY -> (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("comment", comment.content))
                // NONE asks the screen for the new text, and resend is called later with it;
                // position fills both index and position.
                EDIT -> resend.tryEmit(ResendState(ListState.NONE, comment, position, position))
                DELETE -> delete(comment, position)
                BLOCK -> launch {
                    val result = callApi(PostApi::class.java) { api -> api.block(comment.authorUserId()) }
                    if (result.error.handleError()) return@launch
                    // Every loaded row by the blocked author is dropped, not just this one.
                    loaded.removeAll { row -> row is CommentItem && row.authorUserId() == comment.authorUserId() }
                    CbpEventCenter.post(UserBlockedEvent(comment.authorUserId()))
                }
            }
        }.show(fm, "moreActions")
    }

    private fun delete(comment: CommentItem, position: Int) {
        launch {
            val result = callApi(AnalysisApi::class.java) { it.deleteReply(profileId, analysisId, comment.id()) }
            if (result.error.handleError()) return@launch
            loaded.remove(comment)
            // A negative position is the top reply, sent with no parent so listeners learn that
            // the thread's root itself is gone.
            val parent = if (position < 0) null else replyId
            CbpEventCenter.post(CommentDeletedEvent(profileId, analysisId, parent, comment.id(), position))
        }
    }

    companion object {
        private const val COPY = 1
        private const val EDIT = 2
        private const val DELETE = 3
        private const val BLOCK = 4
    }
}
