/*
 * Tests BoardReplyChecks against Board values built in place: each refusal is checked by its
 * return value and by the toast text it shows. The second test follows the join path: the check's
 * overlay offers Join, which opens JoinBoardSheet, whose button joins on the class-wide test
 * server until the board reports a join state of 2. A MainActivity built per test instance
 * supplies the host.
 */
package pdb.app.profilebase

import android.os.Looper
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pdb.app.MainActivity
import pdb.app.base.toast.ToastManager
import pdb.app.profilebase.board.Board
import pdb.app.profilebase.board.join.JoinBoardSheet
import pdb.app.stub.TestServer
import unnamed.BoardReplyChecks

@RunWith(RobolectricTestRunner::class)
class BoardReplyGateTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up MainActivity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * This reads the text of the latest toast's custom view. It fails if there is no toast or no
     * single_content view.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(pdb.app.base.R.id.single_content)!!.text.toString()

    @Test
    fun bannedPendingJoinedAndFreeBoards() {
        // A banned board is refused even with joinState 2.
        assertFalse(BoardReplyChecks.canReply(Board(banned = true, joinState = 2), activity, "join_to_reply"))
        assertEquals("This board is banned, replies are closed.", toastText())
        // joinState 1 with the join constraint is refused as pending.
        assertFalse(BoardReplyChecks.canReply(Board(joinState = 1, constraints = listOf("join_to_reply")), activity, "join_to_reply"))
        assertEquals("Your request to join is pending.", toastText())
        // joinState 2 passes the join constraint.
        assertTrue(BoardReplyChecks.canReply(Board(joinState = 2, constraints = listOf("join_to_reply")), activity, "join_to_reply"))
        assertTrue(BoardReplyChecks.canReply(Board(), activity, "join_to_reply"))
        assertTrue(BoardReplyChecks.canReplyDefault(Board(constraints = listOf("other")), activity, "", 2, null))
        // The passing calls left no overlay.
        assertNull(ToastManager.overlay())
    }

    @Test
    fun aBoardThatNeedsJoiningOffersTheJoinSheetWhichJoinsOnTheServer() {
        val board = Board(id = "b1", name = "INFP Corner", constraints = listOf("join_to_reply"))
        // A board with the join constraint that is not joined is refused, and the refusal shows an
        // overlay carrying a Join action.
        assertFalse(BoardReplyChecks.canReplyDefault(board, activity, "", 2, null))
        val action = ToastManager.overlay()!!.findViewById<TextView>(pdb.app.base.R.id.tvEndLabelAction)!!
        assertEquals("Join", action.text)
        action.performClick()
        // Idling the main looper lets the sheet's fragment transaction commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("JoinBoardSheet") as JoinBoardSheet
        sheet.requireView().findViewById<TextView>(pdb.app.base.R.id.common_join)!!.performClick()
        // This polls for up to 5 seconds of wall-clock time, advancing the main looper 20 ms at a
        // time, until the board's join state becomes 2.
        val deadline = System.currentTimeMillis() + 5000
        while (board.joinState() != 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertEquals(2, board.joinState())
        assertTrue(BoardReplyChecks.canReply(board, activity, "join_to_reply"))
    }
}
