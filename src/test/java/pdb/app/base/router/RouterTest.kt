package pdb.app.base.router

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.MainActivity
import pdb.app.chat.ChatActivity
import pdb.app.profilebase.post.PostCommentDetailActivity

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    /**
     * Pops the next started intent, or null if none is left; each call consumes one.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun aRouteWithoutAScreenStartsAsADeepLinkIntent() {
        assertTrue(Router.tryRoute("pdb:///board/12"))
        val intent = started()
        // The route is accepted and turned into an ACTION_VIEW intent whose data is the unchanged
        // link.
        assertEquals(Intent.ACTION_VIEW to Uri.parse("pdb:///board/12"), intent.action to intent.data)
    }

    /** The app's screen that the link's started intent resolves to, if any. */
    private fun screenOf(link: String): String? {
        Router.tryRoute(link)
        val intent = started() ?: return null
        assertEquals(Uri.parse(link), intent.data)
        return RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.name
    }

    @Test
    fun thePostChatAndGroupLinksOpenTheirScreensAndAnUnknownLinkNone() {
        assertEquals(listOf(PostCommentDetailActivity::class.java.name, ChatActivity::class.java.name, ChatActivity::class.java.name),
            listOf("pdb:///post/p2", "pdb:///chat/messaging:u1-u2", "pdb:///group/g1").map(::screenOf))
        // An unknown path gives null, either because nothing was started or because no activity
        // resolves the intent.
        assertNull(screenOf("pdb:///no_such_screen/42"))
    }

    @Test
    fun toHomeOpensTheLauncher() {
        Router.toHome()
        // toHome starts MainActivity by explicit component.
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }
}
