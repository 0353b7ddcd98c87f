/*
 * Tests the post detail screen as a user meets it, and its companion holds the helpers the other
 * post tests import. openPost goes through the router and builds the activity that was started.
 * until drives the main looper in 20 ms steps until a condition holds. sheet idles the looper and
 * finds a fragment by tag, while find and texts walk the view tree for text. Some tests add
 * comments to a post on the running server before opening it, so the new rows appear on the first
 * load.
 */
package pdb.app.profilebase

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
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
import pdb.app.base.toast.ToastManager
import pdb.app.profilebase.widgets.SortFilterView
import pdb.app.profilebase.post.PostCommentDetailActivity
import pdb.app.profilebase.post.PostCommentReplyDetailFragment
import pdb.app.stub.PostEndpoints
import pdb.app.stub.TestServer

/** A tall screen, so the comments under the post are laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class PostScreenTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()

        /** Opens the post the way a feed does, through Router.toPost, and waits until its comments show. */
        fun openPost(postId: String, rows: Int): Activity {
            val app = RuntimeEnvironment.getApplication()
            Router.toPost(postId)
            // Robolectric records the started intent instead of launching it, so the test reads it
            // back and builds the activity from it.
            val intent = shadowOf(app).nextStartedActivity
            // This assertion proves the route resolves to the detail activity before the build.
            assertEquals(PostCommentDetailActivity::class.java.name, intent.component!!.className)
            // setup() takes the activity through create, start and resume, so its views exist and
            // its first load begins.
            val activity = Robolectric.buildActivity(PostCommentDetailActivity::class.java, intent).setup().get()
            // rows counts adapter items, the post's own row included; for p1 that is 3, the post
            // and two comments.
            until { list(activity).adapter!!.itemCount >= rows }
            return activity
        }

        fun until(check: () -> Boolean) {
            // The deadline is 20 s of wall-clock time, while idleFor advances the looper's clock
            // by 20 ms per pass, so delayed work runs without real waiting.
            val deadline = System.currentTimeMillis() + 20000
            while (!check() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Checking once more after the loop makes a timeout fail here, on the check's own
            // result.
            assertTrue(check())
        }

        /**
         * A depth-first search that returns the first TextView whose whole text equals text. A
         * partial match does not count.
         */
        fun find(view: View, text: String): View? = when {
            view is TextView && view.text.toString() == text -> view
            // firstNotNullOfOrNull stops at the first child subtree that holds a match.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
            else -> null
        }

        fun sheet(activity: Activity, tag: String): Fragment? {
            // Idling first lets pending fragment transactions run, so a sheet shown by the last
            // click is found.
            shadowOf(Looper.getMainLooper()).idle()
            return (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)
        }

        /** Writes into the open comment sheet and sends it, or closes it (keeping the draft) when [send] is false. */
        fun write(activity: Activity, text: String, send: Boolean = true) {
            // The cast fails if no comment input sheet is open, so call write only after the
            // action that opens one.
            val sheet = sheet(activity, "BlockingCommentInputSheet") as DialogFragment
            sheet.requireView().findViewById<EditText>(pdb.app.base.R.id.etInput)!!.setText(text)
            if (send) find(sheet.requireView(), "Send")!!.performClick() else sheet.dismiss()
            // Idle so that the send or the dismissal is processed before the caller checks.
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun list(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)!!

        fun texts(view: View): List<String> = when {
            // Views that are not VISIBLE, and everything under them, contribute nothing, so the
            // list holds only what is shown.
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    @Test
    fun aPostOpensWithItsAuthorBoardContentCommentsAndActions() {
        val activity = openPost("p1", rows = 3)
        val shown = texts(activity.window.decorView)
        listOf("Are INFPs really that quiet?", "maya", "INFP Corner", "Follow", "Comment 2", "Default",
            "Not at all, ask my friends.", "Quiet in a crowd, loud at home.", "View 1 replies").forEach {
            // Each expected string only needs to be contained in some shown text. When one is
            // missing, the message lists every shown text.
            assertTrue("$it in $shown", shown.any { text -> text.contains(it) })
        }
        // the content's link, mention and tag are clickable
        val content = activity.findViewById<TextView>(R.id.tvCommentContent)!!
        // The clickable parts are URLSpans in the content's Spanned text, three of them here.
        assertEquals(3, (content.text as Spanned).getSpans(0, content.length(), URLSpan::class.java).size)
        activity.findViewById<View>(pdb.app.base.R.id.nav_back)!!.performClick()
        // isFinishing is true right after the click, without idling the looper.
        assertTrue(activity.isFinishing)
    }

    /** A short screen shows the first comments only; the next page comes when the list nears its end. */
    @Test
    @Config(qualifiers = "w400dp-h600dp")
    fun theCommentsComeAPageAtATimeOnScroll() {
        // Twelve comments, k1 to k12, are added to post p4 on the running server before it opens.
        testServer.server.posts.post("p4")!!.comments += (1..12).map { PostEndpoints.Comment("k$it", "u2", "Comment $it", it.toLong()) }
        // The short screen gets 11 rows in the first load, although p4 now holds more comments.
        val activity = openPost("p4", rows = 11)
        assertEquals(11, list(activity).adapter!!.itemCount)
        // Scrolling to row 10 nears the end and asks for the next page. The count reaching 13
        // shows that page was added.
        list(activity).scrollToPosition(10)
        until { list(activity).adapter!!.itemCount == 13 }
        // Scrolling to the last row binds it, so its text can be read.
        list(activity).scrollToPosition(12)
        until { "Comment 12" in texts(list(activity)) }
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    fun aSortPickedWhileThePageLoadsShowsTheNewOrder() {
        testServer.server.posts.post("p2")!!.comments += (1..12).map { PostEndpoints.Comment("s$it", "u2", "Reply $it", it.toLong()) }
        val activity = openPost("p2", rows = 11)
        val sort = activity.findViewById<SortFilterView>(R.id.sortFilterView)!!
        // the stand-in answers nothing while it is held: the next page is still loading at the pick
        synchronized(testServer.server) {
            list(activity).scrollToPosition(10)
            shadowOf(Looper.getMainLooper()).idle()
            sort.pick(1)
        }
        // the new order, the newest on top
        val first = {
            list(activity).scrollToPosition(1)
            list(activity).findViewHolderForAdapterPosition(1)?.itemView?.let { texts(it) }.orEmpty()
        }
        // With "Reply 12" on top, the late answer for the earlier page has not replaced the newly
        // sorted list.
        until { "Reply 12" in first() }
    }

    @Test
    fun aMissingPostShowsTheErrorRow() {
        // For an unknown id, the two rows are the post row and the error row.
        val activity = openPost("nope", rows = 2)
        // The retry label is read from the resources, so the check holds whatever its wording.
        assertTrue(texts(list(activity)).any { it == activity.getString(pdb.app.wording.R.string.retry) })
    }

    @Test
    fun commentingPassesTheBoardGateKeepsTheDraftSendsRepliesAndOpensAThread() {
        val activity = openPost("p1", rows = 3)
        val makeComment = activity.findViewById<View>(R.id.sourceMakeCommentLayout)!!
        // the board asks to join before replying: the gate's toast offers the join sheet
        makeComment.performClick()
        // The toast is drawn in ToastManager's overlay, not in the activity's views, so its action
        // button is looked up there.
        ToastManager.overlay()!!.findViewById<View>(pdb.app.base.R.id.tvEndLabelAction)!!.performClick()
        sheet(activity, "JoinBoardSheet")!!.requireView().findViewById<View>(pdb.app.base.R.id.common_join)!!.performClick()
        // Joining closes the join sheet, and the next tap on the comment box opens the input
        // sheet.
        until { sheet(activity, "JoinBoardSheet") == null }

        makeComment.performClick()
        // The first text is dismissed unsent, and reopening the sheet must show it again in the
        // input field.
        write(activity, "Quiet but", send = false)
        makeComment.performClick()
        val input = (sheet(activity, "BlockingCommentInputSheet") as DialogFragment).requireView().findViewById<EditText>(pdb.app.base.R.id.etInput)!!
        assertEquals("Quiet but", input.text.toString())
        write(activity, "Quiet but kind.")
        // The new comment appears in the list, and the screen's count goes from "Comment 2" to
        // "Comment 3".
        until { texts(list(activity)).contains("Quiet but kind.") && texts(activity.window.decorView).contains("Comment 3") }

        // a reply to the comment "Quiet in a crowd…" (now the third row) counts in its thread
        val cell = { list(activity).findViewHolderForAdapterPosition(3)!!.itemView }
        assertTrue(texts(cell()).contains("View 1 replies"))
        // Tapping the comment opens the input sheet for a reply to it. Sending that reply raises
        // its thread count from 1 to 2.
        cell().performClick()
        write(activity, "Same here.")
        until { texts(cell()).contains("View 2 replies") }
        // The reply summary opens PostCommentReplyDetailFragment, which shows the comment together
        // with both replies.
        cell().findViewById<View>(R.id.summayReplyView)!!.performClick()
        until { (activity as FragmentActivity).supportFragmentManager.fragments.any { it is PostCommentReplyDetailFragment } }
        until { listOf("Quiet in a crowd, loud at home.", "Exactly this.", "Same here.").all { it in texts(activity.window.decorView) } }
    }
}
