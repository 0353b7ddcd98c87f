package pdb.app.profilebase

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import pdb.app.profilebase.post.PostCommentDetailActivity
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
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(PostCommentDetailActivity::class.java.name, intent.component!!.className)
            val activity = Robolectric.buildActivity(PostCommentDetailActivity::class.java, intent).setup().get()
            until { list(activity).adapter!!.itemCount >= rows }
            return activity
        }

        fun until(check: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 5000
            while (!check() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            assertTrue(check())
        }

        fun list(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)!!

        fun texts(view: View): List<String> = when {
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
        listOf("Are INFPs really that quiet?", "maya", "Typology Talk", "Follow", "Comment 2", "Default",
            "Not at all, ask my friends.", "Quiet in a crowd, loud at home.", "View 1 replies").forEach {
            assertTrue("$it in $shown", shown.any { text -> text.contains(it) })
        }
        // the content's link, mention and tag are clickable
        val content = activity.findViewById<TextView>(R.id.tvCommentContent)!!
        assertEquals(3, (content.text as android.text.Spanned).getSpans(0, content.length(), android.text.style.URLSpan::class.java).size)
        activity.findViewById<View>(pdb.app.base.R.id.nav_back)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aMissingPostShowsTheErrorRow() {
        val activity = openPost("nope", rows = 2)
        assertTrue(texts(list(activity)).any { it == activity.getString(pdb.app.wording.R.string.retry) })
    }
}
