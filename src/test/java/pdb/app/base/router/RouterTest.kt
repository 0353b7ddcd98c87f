package pdb.app.base.router

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.MainActivity

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun aRouteWithoutAScreenStartsAsADeepLinkIntent() {
        assertTrue(Router.tryRoute("pdb:///board/12"))
        val intent = started()
        assertEquals(Intent.ACTION_VIEW to Uri.parse("pdb:///board/12"), intent.action to intent.data)
    }

    @Test
    fun toHomeOpensTheLauncher() {
        Router.toHome()
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }
}
