/*
 * Checks that the manifest's launcher builds the App's MainActivity and that its Discover fragment
 * loads data without any uncaught exception. A temporary default handler collects failures from
 * any thread. The main looper is driven in 50 ms steps until data arrives, a failure appears, or
 * 30 seconds pass, and the first failure is rethrown at the end.
 */
package pdb.app

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.search.discover.HomeDiscoverFragment
import pdb.app.stub.TestServer

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    @Test
    fun launcherStartsFromTheManifest() {
        // a failure on any thread (a coroutine's, on the main thread or not) fails the start
        val failures = mutableListOf<Throwable>()
        // The previous handler is kept so the finally block can put it back, even when an
        // assertion fails.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(failures) { failures += e } }
        try {
            val app = RuntimeEnvironment.getApplication()
            assertTrue(app is App)
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
            assertTrue(activity is MainActivity)
            // the home shows Discover with the signed-in user's page
            val discover = (activity as MainActivity).supportFragmentManager.findFragmentByTag("discover") as HomeDiscoverFragment
            val deadline = System.currentTimeMillis() + 30_000
            while (discover.viewModel.discoverData().value == null && synchronized(failures) { failures.isEmpty() }) {
                assertTrue("Discover did not load", System.currentTimeMillis() < deadline)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // Rethrowing only after the handler is restored makes the earliest recorded failure fail
        // the test.
        synchronized(failures) { failures.firstOrNull() }?.let { throw it }
    }
}
