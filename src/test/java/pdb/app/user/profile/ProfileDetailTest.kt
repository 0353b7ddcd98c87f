/*
 * Tests the profile detail screen in Robolectric with Compose, opening it through Router.toUser or
 * toPersonality and building ProfileDetailActivity from the intent the route started. open() turns
 * off the Compose clock's automatic advance, so frames run only in waitFor() and tap(). waitFor()
 * pairs settle() with snapshot notifications and single frames until a text appears. finish()
 * closes the controller kept in screen after each test, and tests that close the screen themselves
 * set it to null. Audio checks read the state of the shared audioPlayer(), and the mute choice
 * lives in Prefs under a key ending in the user id.
 */
package pdb.app.user.profile

import android.os.Looper
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import java.util.concurrent.CountDownLatch
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import pdb.app.R
import pdb.app.base.router.Router
import pdb.app.stub.TestServer
import pdb.app.user.setting.UserProfileSettingActivity
import pdb.app.user.settle
import unnamed.ApiClient
import unnamed.AudioPlayer.PlaybackState
import unnamed.Prefs
import unnamed.audioPlayer

/** The profile detail, opened as the app opens it (Router.toUser / toPersonality), for the user the start signed in (u1). */
@RunWith(RobolectricTestRunner::class)
class ProfileDetailTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    /**
     * The empty rule starts no activity of its own; it finds the Compose content of the activities
     * the tests build.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is a getter, so each use reads the application of the running test rather than one
     * captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private var screen: ActivityController<ProfileDetailActivity>? = null

    /** Starts the screen that the route asked for and waits for [text]. */
    private fun open(route: () -> Unit, text: String): ProfileDetailActivity {
        // Set before the activity is built, so no frame runs on its own between setup and the
        // first wait.
        compose.mainClock.autoAdvance = false
        route()
        val intent = shadowOf(app).nextStartedActivity
        // Fails early if the route started some other screen.
        assertEquals(ProfileDetailActivity::class.java.name, intent.component!!.className)
        screen = Robolectric.buildActivity(ProfileDetailActivity::class.java, intent).setup()
        waitFor(text)
        return screen!!.get()
    }

    /**
     * The compose clock steps only here (the stories' timer does not run meanwhile), frame by frame, until [text] shows.
     * Each step first tells the recomposer of the state that the app has written, as Compose's GlobalSnapshotManager
     * does on the main thread: Robolectric clears the main looper between tests, so after the first test that manager's
     * queued run on AndroidUiDispatcher.Main is gone and it runs no more in this process.
     */
    private fun waitFor(text: String) {
        settle { Snapshot.sendApplyNotifications(); compose.mainClock.advanceTimeByFrame(); hasText(text) }
        compose.mainClock.advanceTimeBy(1000) // the entering parts finish their animations
        // settle does not fail on timeout, so this is where a missing text fails the test.
        compose.onNodeWithText(text).assertExists()
    }

    @After
    fun finish() {
        // Safe calls make this a no-op when no screen is open. In the complete-prompt test, the
        // mid-test call is followed by open(), which replaces screen, so the destroyed controller
        // is not closed twice.
        screen?.pause()?.stop()?.destroy()
    }

    /**
     * fetchSemanticsNodes returns an empty list instead of throwing, so it can serve as a polling
     * condition.
     */
    private fun hasText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * useUnmergedTree finds the node even when its parent merges its semantics.
     */
    private fun volumeButton() = compose.onAllNodes(hasContentDescription("") and hasClickAction(), useUnmergedTree = true)

    /** Clicks the node and lets the click's work run. */
    private fun SemanticsNodeInteraction.tap() {
        performClick()
        // One frame lets Compose handle the click, and idling then runs whatever the click posted
        // to the main looper.
        compose.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This is null when the player has no playback info, which is how the muted test sees that
     * nothing was started.
     */
    private fun playback() = audioPlayer().playbackInfo.value?.state

    @Test
    fun aUsersRouteShowsTheirStoryCardAndItsBlurAlertAsksForAPhoto() {
        val activity = open({ Router.toUser("u2") }, "maya")
        assertTrue(activity.supportFragmentManager.fragments.single() is ProfileDetailFragment)
        compose.onNodeWithText("\uD83D\uDC9B Visited you").assertExists()
        compose.onNodeWithText("Also loves trains").assertExists()
        // maya has no music: no volume button; the viewer has no stories: the second story is blurred
        assertEquals(0, volumeButton().fetchSemanticsNodes().size)
        assertTrue(!hasText("Share a photo to see more"))
        // Taps at 80 % of the width and 30 % of the height, which is (320, 240) in a 400 by 800
        // root. That point is on the right half, where the test expects the tap to move to the
        // next story.
        compose.onRoot().performTouchInput { click(Offset(width * 0.8f, height * 0.3f)) }
        waitFor("Share a photo to see more")
        // Uses tap() rather than performClick, so the click's work runs before the started
        // activity is read.
        compose.onNodeWithText("Add a photo").tap()
        assertEquals(UserProfileSettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPersonalityRouteShowsThePersonality() {
        open({ Router.toPersonality("p1", "Ada Lovelace") }, "Ada Lovelace")
    }

    @Test
    fun theCompleteProfilePromptOpensTheSettingsAndGoesOnceTheProfileIsComplete() {
        open({ Router.toUser("u2") }, "Complete your profile so people get to know you")
        compose.onNodeWithText("Complete").tap()
        assertEquals(UserProfileSettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Closes the first screen so the second open() starts from a fresh activity.
        finish()
        val u1 = testServer.server.user("u1")!!
        // Giving u1, the viewer, a birthday is what makes the profile complete for this check.
        u1.birthday = "1990-01-01"
        try {
            open({ Router.toUser("u2") }, "maya")
            assertTrue(!hasText("Complete your profile so people get to know you"))
        } finally {
            // The server is shared by the whole class, so the field is reset even when the check
            // fails.
            u1.birthday = null
        }
    }

    @Test
    fun aProfileClosedWhileItsStoriesLoadStopsItsLoad() {
        // the server holds the viewer's stories until the profile has closed
        val asked = CountDownLatch(1)
        val held = CountDownLatch(1)
        // Inserted first, so it sees every request before the other areas. For the viewer's
        // stories, it reports the call and blocks the server thread until released; it returns
        // null for every request.
        testServer.server.areas.add(0) { _, path, _, _ -> if (path == listOf("v1", "irl", "stories")) { asked.countDown(); held.await() }; null }
        val failures = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Records exceptions that reach the top of any thread, so a crash after the profile closes
        // fails this test instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(failures) { failures += e } }
        try {
            Router.toUser("u2")
            screen = Robolectric.buildActivity(ProfileDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            // Waits until the stories request has reached the server and is being held.
            settle { asked.count == 0L }
            // the stories come while the main thread is busy, and the profile closes before it takes them
            held.countDown()
            val calls = (ApiClient.retrofit().callFactory() as OkHttpClient).dispatcher
            // Polls up to 1,500 times at 20 ms, about 30 s, until OkHttp has no running calls. The
            // main looper is not idled meanwhile, so the delivered stories stay queued.
            repeat(1500) { if (calls.runningCallsCount() > 0) Thread.sleep(20) }
            finish()
            screen = null
            // Runs the queued delivery only after the screen is destroyed.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Released again in case the test failed before the earlier release, so no server
            // thread stays blocked.
            held.countDown()
            testServer.server.areas.removeAt(0)
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // Rethrown on the test thread, after the handler and the server areas are restored.
        synchronized(failures) { failures.firstOrNull() }?.let { throw it }
    }

    @Test
    fun theTrackPlaysInFrontAndHoldsBehind() {
        open({ Router.toUser("u1") }, "local")
        // u1's own profile has a track, and opening it plays that URL.
        assertTrue(audioPlayer().playbackInfo.value!!.url.endsWith("music/clair.m4a"))
        // the screen in the background holds the track; back in front it plays on
        screen!!.pause()
        assertEquals(PlaybackState.Paused, playback())
        screen!!.resume()
        assertEquals(PlaybackState.Playing, playback())
    }

    @Test
    fun aProfileClosedBehindAnotherScreenLeavesItsTrackStopped() {
        open({ Router.toUser("u1") }, "local")
        // Playback may start a little after the text shows, so the test waits for it.
        settle { playback() == PlaybackState.Playing }
        assertEquals(PlaybackState.Playing, playback())
        // the settings come in front, and the profile closes behind them
        Router.toUserProfileSetting()
        screen!!.pause()
        val settings = Robolectric.buildActivity(UserProfileSettingActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Follows the system's order: the profile pauses, the settings start, then the profile
        // stops and is destroyed.
        screen!!.stop().destroy()
        screen = null
        shadowOf(Looper.getMainLooper()).idle()
        // Once the profile is gone behind the settings, playback is Paused, not Playing.
        assertEquals(PlaybackState.Paused, playback())
        // finish() only closes screen, so the settings are closed here.
        settings.pause().stop().destroy()
    }

    @Test
    fun theVolumeButtonMutesAndUnmutesAndKeepsTheChoice() {
        open({ Router.toUser("u1") }, "local")
        volumeButton().onFirst().tap()
        assertEquals(PlaybackState.Paused, playback())
        // The key is the fixed prefix followed by the user id u1.
        assertTrue(Prefs.getBoolean("IRLVolumeMutedu1"))
        volumeButton().onFirst().tap()
        assertEquals(PlaybackState.Playing, playback())
        // With true as the default, this passes only if false was actually written.
        assertTrue(!Prefs.getBoolean("IRLVolumeMutedu1", true))
    }

    @Test
    fun aMutedUserHearsNothingOnOpening() {
        // Set before opening, so the choice is read on the first load.
        Prefs.putBoolean("IRLVolumeMutedu1", true)
        open({ Router.toUser("u1") }, "local")
        // Null means the player was never given anything to play.
        assertEquals(null, playback())
    }

    @Test
    fun anUnknownProfileShowsTheServersError() {
        // There is no open() here, since there is no text to wait for; the failure shows as a
        // toast.
        compose.mainClock.autoAdvance = false
        Router.toUser("nobody")
        screen = Robolectric.buildActivity(ProfileDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        settle { ShadowToast.getLatestToast() != null }
        assertTrue(ShadowToast.getLatestToast() != null)
        // The toast uses its own view, so the text is read from its single_content TextView.
        assertEquals("No such profile", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.single_content)!!.text)
    }
}
