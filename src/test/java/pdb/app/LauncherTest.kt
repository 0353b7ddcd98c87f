package pdb.app

import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun launcherStartsFromTheManifest() {
        val ctx = RuntimeEnvironment.getApplication()
        assertTrue(ctx is App)
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<MainActivity>, intent).setup().get()
        assertTrue(activity is MainActivity)
    }
}
