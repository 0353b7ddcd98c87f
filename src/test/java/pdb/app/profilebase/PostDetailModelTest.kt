/*
 * Checks PostCommentDetailViewModel on its own, without a screen. load fetches the post, its board
 * and the first comment page; vote, cancelVote, setSort and onCommentSent then change the states
 * the model exposes. The comment page comes from pagingFlow, read as a StateFlow that holds a
 * CommentPage, and each check polls it with PostScreenTest's until.
 */
package pdb.app.profilebase

import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pdb.app.profilebase.PostScreenTest.Companion.until
import pdb.app.profilebase.comment.CommentPage
import pdb.app.profilebase.comment.SendResult
import pdb.app.profilebase.comment.Payload
import pdb.app.profilebase.post.PostApi
import pdb.app.profilebase.post.PostCommentDetailViewModel
import pdb.app.repo.common.VoteType
import pdb.app.stub.TestServer
import kotlinx.coroutines.runBlocking
import unnamed.ListViewState
import unnamed.UserItemPost
import unnamed.callApi
import unnamed.toSortParam

@RunWith(RobolectricTestRunner::class)
class PostDetailModelTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    @Test
    fun loadsThePostItsBoardAndCommentsThenVotesSortsAndTakesANewComment() {
        val model = PostCommentDetailViewModel()
        model.load(null, "p1", null)
        // The page is reread on every call. The cast assumes pagingFlow is a StateFlow whose value
        // is a CommentPage.
        val comments = { (model.pagingFlow() as StateFlow<*>).value as CommentPage }
        until { comments().viewState() == ListViewState.SUCCESS }
        assertEquals("Are INFPs really that quiet?", model.postState().value!!.post()!!.title)
        assertEquals("b1", model.currentBoardId())
        // joinState is 0 before the join call below, and the refused comment depends on that.
        assertEquals(0, model.board()!!.joinState())
        // default order: most voted first; replies stay in their thread
        assertEquals(listOf("c1", "c2"), comments().items.map { (it as UserItemPost).id() })

        // The vote and its cancel are both checked on the post state, and each must take effect
        // before the next call.
        model.vote("b1", "p1", null, -1)
        until { model.postState().value!!.post()!!.isVoteUp() }
        model.cancelVote("b1", "p1", null, -1, VoteType.up())
        until { !model.postState().value!!.post()!!.isVoteUp() }

        // Sort option 1 puts c2 before c1. Requiring SUCCESS as well keeps the check from passing
        // on the page shown before the sort.
        model.setSort(toSortParam(1))
        until { comments().viewState() == ListViewState.SUCCESS && (comments().items.first() as UserItemPost).id() == "c2" }

        // the board asks to join before replying: the server refuses, then takes it once joined
        val refused = runBlocking { callApi(PostApi::class.java) { it.comment("p1", PostApi.CommentBody("Hi")) } }
        assertEquals("E40303", refused.error.code)
        runBlocking { callApi(PostApi::class.java) { it.join("b1") } }
        val sent = runBlocking { callApi(PostApi::class.java) { it.comment("p1", PostApi.CommentBody("Hi")) } }.data
        // onCommentSent takes the server's answer, puts the new comment at the top of the list and
        // raises the post's comment count from 2 to 3.
        model.onCommentSent(SendResult(Payload("Hi"), sent))
        assertEquals("Hi", (comments().items.first() as UserItemPost).content)
        assertEquals(3, model.postState().value!!.post()!!.commentCount)
    }

    @Test
    fun aMissingPostShowsTheErrorRow() {
        val model = PostCommentDetailViewModel()
        // An unknown post id ends the comment page in the ERROR view state.
        model.load(null, "nope", null)
        val comments = { (model.pagingFlow() as StateFlow<*>).value as CommentPage }
        until { comments().viewState() == ListViewState.ERROR }
    }
}
