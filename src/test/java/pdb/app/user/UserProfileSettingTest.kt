/*
 * Tests the profile settings screen by routing to it with Router, building the activity the route
 * started, and checking the fragment's state LiveData and bound views against what the class-wide
 * TestServer serves. Every test but the recreation one goes through open(), which routes, builds
 * the activity with startedActivity() and waits in settle() until the state carries a bio or the
 * content list reports ERROR. Tests that change who is signed in do so before open(), so the
 * screen loads as that user. ProfileDetailTest also imports the top-level startedActivity() and
 * settle() helpers.
 */
package pdb.app.user

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.stub.SignInStub
import pdb.app.stub.TestServer
import pdb.app.user.setting.UserProfileSettingActivity
import pdb.app.user.setting.UserProfileSettingFragment
import pdb.app.user.setting.UserProfileSettingViewModel
import unnamed.ListState

/** Profile settings, opened as the app opens them (Router.toUserProfileSetting) against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserProfileSettingTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    private fun open(): UserProfileSettingFragment {
        Router.toUserProfileSetting()
        // single() throws unless the activity hosts exactly one fragment.
        val fragment = startedActivity().supportFragmentManager.fragments.single() as UserProfileSettingFragment
        val content = ViewModelProvider(fragment)[UserProfileSettingViewModel::class.java].content
        // Waiting for either outcome lets the failed-load test return as soon as the error shows,
        // instead of after the full 30 s. If neither comes, settle just returns and the caller's
        // assertions fail.
        settle { fragment.stateLiveData.value?.bio != null || content.listState.value == ListState.ERROR }
        return fragment
    }

    @Test
    fun showsTheSignedInUsersSettingsAndCardStrip() {
        val fragment = open()
        val state = fragment.stateLiveData.value!!
        assertEquals(listOf("Tea, trains and long walks.", "Librarian", "City College", "audio/u1.m4a"),
            listOf(state.bio, state.workDisplay, state.institutionDisplay, state.audio?.url))
        assertEquals(listOf("INFP", "Tea", "Trains"), state.tags)
        val binding = fragment.binding
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(binding.ivPreviewEye, binding.rvStories, binding.irlMusicAction).map { it.visibility })
        assertEquals("♪  Clair de Lune · Debussy", binding.irlMusicAction.text.toString())
        // three cards (the second still processing, the third failed), the add card, and the upgrade card of an unpaid user
        val adapter = binding.rvStories.adapter!!
        // Five items, with view types read position by position: three cards of type 0, the add
        // card of type 1 and the upgrade card of type 2.
        assertEquals(listOf(0, 0, 0, 1, 2), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // getChildAt counts attached children, so this reads the first three positions as laid out
        // from the start of the unscrolled strip.
        val states = (0..2).map { binding.rvStories.getChildAt(it).findViewById<TextView>(R.id.tvState)!! }
        assertEquals(listOf(false, true, true), states.map { it.visibility == View.VISIBLE })
        assertEquals(listOf("Loading…", "Retry"), states.drop(1).map { it.text.toString() })
        // the add card hands on to the story editor
        binding.rvStories.getChildAt(3).performClick()
        // nextStartedActivity takes the last intent the app started. Its data string is the link
        // the add card opened.
        assertEquals("pdb:///irl/story_editor", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun aPremiumUserWithoutCardsGetsTheAddCardOnlyAndNoMusic() {
        runBlocking { SignInStub.signIn("maya") }
        val fragment = open()
        val binding = fragment.binding
        // Only the add card is shown: there are no story cards and, for this user, no upgrade
        // card.
        assertEquals(1, binding.rvStories.adapter!!.itemCount)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(binding.ivPreviewEye, binding.irlMusicAction, binding.rvStories).map { it.visibility })
        assertEquals("♪  Not added", binding.irlMusicAction.text.toString())
        assertTrue(fragment.stateLiveData.value!!.musicActionHidden)
    }

    @Test
    fun aRecreatedScreenKeepsItsSettings() {
        Router.toUserProfileSetting()
        // Built from the started intent directly rather than through startedActivity(), because
        // the controller is needed for recreate().
        val screen = Robolectric.buildActivity(UserProfileSettingActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        val model = ViewModelProvider(screen.get().supportFragmentManager.fragments.single())[UserProfileSettingViewModel::class.java]
        // Recreating only after SUCCESS makes the check about a loaded model, not one still
        // waiting on its request.
        settle { model.content.listState.value == ListState.SUCCESS }
        screen.recreate()
        // A recreation keeps the fragment's ViewModelStore, so the same instance must come back.
        assertSame(model, ViewModelProvider(screen.get().supportFragmentManager.fragments.single())[UserProfileSettingViewModel::class.java])
    }

    @Test
    fun aFailedLoadLeavesTheIrlPartHidden() {
        // Signs in u1 with a token that the load is expected to fail with, so open() returns on
        // the ERROR state.
        runBlocking { UserContext.signIn("u1", "not-a-token") }
        val binding = open().binding
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(binding.ivPreviewEye, binding.bgIRL, binding.rvStories).map { it.visibility })
    }
}

/** Creates the activity that the app asked to start last, as the system would. */
fun startedActivity(): FragmentActivity {
    // Throws if nothing was started, since both the intent and its component are dereferenced.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<FragmentActivity>
    // setup() runs create, start, postCreate, resume and visible, so the views exist before the
    // caller reads them.
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Runs the main looper until [done] holds (the server stand-in answers on its own threads), within 30 s. */
fun settle(done: () -> Boolean) {
    // This is 30,000 ms from now. At 20 ms per round, that allows about 1,500 rounds at most.
    val deadline = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < deadline) {
        // The main looper stays paused under Robolectric, so queued main-thread work, including
        // answers posted back from other threads, runs only here.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
}
