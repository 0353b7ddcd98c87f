/*
 * Tests the reply thread under analysis "a1" of profile "pr1", opened through
 * Router.toAnalysisReply for a given reply id. The list and row helpers read the RecyclerView by
 * adapter position. more taps a row's ivMore button and finds the "moreActions" dialog in the
 * single hosted fragment's child manager. It then taps the action named by its text in that
 * dialog's window, idling the main looper after both steps so the fragments commit. The main test
 * sends, edits, votes and deletes in one sequence against the class-wide server, using
 * PostScreenTest's write, sheet, texts and until helpers. The second test opens a reply id that
 * the server does not have.
 */
package pdb.app.profilebase

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.base.router.Router
import pdb.app.base.wigets.StateLayout
import kotlinx.coroutines.runBlocking
import pdb.app.profilebase.PostScreenTest.Companion.find
import pdb.app.profilebase.PostScreenTest.Companion.sheet
import pdb.app.profilebase.PostScreenTest.Companion.texts
import pdb.app.profilebase.PostScreenTest.Companion.until
import pdb.app.profilebase.PostScreenTest.Companion.write
import pdb.app.profilebase.comment.CommentReplyDetailActivity
import pdb.app.repo.analysis.AnalysisApi
import pdb.app.stub.TestServer
import unnamed.ApiClient
import unnamed.ListState

/** The reply thread under an analysis, opened through its route against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CommentReplyThreadTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    private fun open(replyId: String): Activity {
        // Router only records the start; the next lines check that it targets
        // CommentReplyDetailActivity and build that activity from the recorded intent.
        Router.toAnalysisReply("pr1", "a1", replyId)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CommentReplyDetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CommentReplyDetailActivity::class.java, intent).setup().get()
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView)!!

    private fun row(activity: Activity, position: Int) = list(activity).findViewHolderForAdapterPosition(position)?.itemView

    private fun more(activity: Activity, position: Int, action: String) {
        row(activity, position)!!.findViewById<View>(R.id.ivMore)!!.performClick()
        // single() requires the activity to host exactly one fragment, the one whose child manager
        // owns the more sheet.
        val thread = (activity as FragmentActivity).supportFragmentManager.fragments.single()
        shadowOf(Looper.getMainLooper()).idle()
        val more = thread.childFragmentManager.findFragmentByTag("moreActions") as DialogFragment
        find(more.dialog!!.window!!.decorView, action)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theThreadShowsRepliesSendsEditsVotesDeletesAndGoesBack() {
        val activity = open("r1")
        // The thread loads as three rows.
        until { list(activity).adapter!!.itemCount == 3 }
        val shown = { texts(list(activity)) }
        listOf("maya", "I'd say the Te shows in how he runs meetings.", "INTJ", "2 total",
            "Agreed, the planning is the giveaway.", "And he reads the room less than people think.").forEach {
            assertTrue("$it in ${shown()}", shown().any { text -> text.contains(it) })
        }

        // a reply to the top reply is sent and shows at the end, with the count
        activity.findViewById<View>(R.id.tvComment)!!.performClick()
        write(activity, "Meetings are a good tell.")
        // The sent reply appears, and the count moves from "2 total" to "3 total".
        until { shown().contains("Meetings are a good tell.") && shown().contains("3 total") }

        // the user's own reply is edited: the sheet comes back with its text, and the new text is sent
        more(activity, 3, "Edit")
        write(activity, "Meetings are the best tell.")
        until { shown().contains("Meetings are the best tell.") }

        // an edit that the server refuses (the reply is gone meanwhile) brings the sheet back to try again
        more(activity, 3, "Edit")
        // The sheet opened for this edit is kept, so a later sheet can be told apart by identity.
        val refused = sheet(activity, "BlockingCommentInputSheet")
        val api = ApiClient.retrofit().create(AnalysisApi::class.java)
        // This deletes the thread's last reply directly through the API, using page "0" of the
        // replies under "r1", so the pending edit targets a reply that no longer exists.
        runBlocking { api.deleteReply("pr1", "a1", api.replies("pr1", "a1", "r1", "0").data.results.last().id()) }
        write(activity, "Meetings are the very best tell.")
        // This waits for a sheet that is a different instance from the one the refused edit used.
        until { sheet(activity, "BlockingCommentInputSheet").let { it != null && it !== refused } }
        write(activity, "", send = false)

        // a vote on a reply goes to the server and redraws the row
        row(activity, 2)!!.findViewById<View>(R.id.ivVote)!!.performClick()
        // The vote reaches the server, and row 2's count redraws to "1".
        until { row(activity, 2)?.findViewById<TextView>(R.id.tvVoteCount)?.text == "1" }

        // the user's own reply is deleted through its more sheet
        more(activity, 1, "Delete")
        // The deleted reply's text leaves the list, and the count reads "2 total".
        until { !shown().contains("Agreed, the planning is the giveaway.") && shown().contains("2 total") }

        // The back control comes from the base module's ids. Tapping it must finish the activity.
        activity.findViewById<View>(pdb.app.base.R.id.nav_back)!!.performClick()
        until { activity.isFinishing }
    }

    @Test
    fun aMissingReplyShowsTheErrorState() {
        val activity = open("nope")
        // An unknown reply id puts the StateLayout into ERROR.
        until { activity.findViewById<StateLayout>(R.id.stateLayout)!!.state == ListState.ERROR }
    }
}
