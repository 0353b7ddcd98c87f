/*
 * Launches the app's home through its launcher intent and checks the Discover page. That page is a
 * Fragment with Compose content, so the test inspects it through both the view tree and Compose
 * semantics. Pages it opens are read from Robolectric's record of started activities rather than
 * launched. The first test covers the header, the top picks, the search and inbox links and the
 * paging of sections. The second runs the guide on a fresh install, then launches again to see it
 * does not come back.
 */
package pdb.app.search.discover

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasScrollAction
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.MainActivity
import pdb.app.common.rate.InAppRateSheet
import pdb.app.stub.TestServer
import unnamed.AppPrefs

@RunWith(RobolectricTestRunner::class)
class HomeDiscoverTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The tag extra rides on the launch intent; tests that pass true see the guide.
     */
    private fun home(tag: Boolean = false): ActivityScenario<MainActivity> = ActivityScenario.launch(
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("tag", tag)
    )

    /**
     * Each poll idles the main looper so posted work runs, and passes once any node shows the
     * text, with a 30 s limit.
     */
    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Takes the next recorded started intent and returns its data URI. It returns null when
     * nothing was started, and each call consumes one intent.
     */
    private fun started(): String? = shadowOf(app).nextStartedActivity?.dataString

    private fun discover(scenario: ActivityScenario<MainActivity>): HomeDiscoverFragment {
        var page: HomeDiscoverFragment? = null
        // onActivity runs on the main thread, so the fragment is passed out through a captured
        // var. The cast fails if the tag holds another kind of fragment.
        scenario.onActivity { page = it.supportFragmentManager.findFragmentByTag("discover") as HomeDiscoverFragment }
        return page!!
    }

    @Test
    fun theHomeOpensOnDiscoverWithTheUsersPage() {
        home().use { scenario ->
            waitFor("Hi, local")
            val page = discover(scenario)
            assertTrue(page.isVisible)
            // the header's cover is the picture the server names (cleared while it loads, empty when it fails)
            val cover = page.requireView().findViewById<ImageView>(pdb.app.search.R.id.ivBackground)!!
            // The cover counts as loaded once the ImageView holds a drawable.
            compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); cover.drawable != null }
            assertEquals("120", page.requireView().findViewById<CoinView>(pdb.app.search.R.id.coinView)!!.text)
            // the top picks share the user's type, as TopRecommendProfile rows
            compose.onNodeWithText("Top picks for you").assertExists()
            compose.onNodeWithText("Frida Kahlo").assertExists()
            compose.onNodeWithText("Search people, characters, topics").performClick()
            assertEquals("pdb:///search", started())
            // Scrolling to item 3 brings Frida Kahlo's row into composition before the click.
            compose.onNode(hasScrollAction()).performScrollToIndex(3)
            compose.onNodeWithText("Frida Kahlo").performClick()
            // the personality's route opens its profile detail
            val profile = shadowOf(app).nextStartedActivity!!
            assertEquals(listOf("pdb.app.user.profile.ProfileDetailActivity", "p3", "Frida Kahlo"),
                listOf(profile.component!!.className, profile.getStringExtra("id"), profile.getStringExtra("name")))
            page.requireView().findViewById<View>(pdb.app.search.R.id.ivInbox)!!.performClick()
            assertEquals("pdb:///inbox", started())
            // load more at the end, a group a page, until the server has no more
            compose.waitUntil(10_000) {
                shadowOf(Looper.getMainLooper()).idle()
                val data = page.viewModel.discoverData().value!!
                compose.onNode(hasScrollAction()).performScrollToIndex(data.sections.size + 4)
                !data.hasMore
            }
            val titles = page.viewModel.discoverData().value!!.sections.map { it.title }
            // Five sections in all: the top picks followed by the paged groups.
            assertEquals(listOf("Top picks for you", "Artists", "Characters", "Musicians", "Scientists"), titles)
            // The footer shows once nothing more loads.
            waitFor("Looking for someone else? Search")
            // a reselected tab scrolls back to the top
            scenario.onActivity { it.selectTab(0) }
            waitFor("Hi, local")
        }
    }

    @Test
    fun theGuideRunsMusicChemistryGrowthOnceOnAFreshInstall() {
        home(tag = true).use { scenario ->
            waitFor("Music for your type")
            // The text can appear in more than one node, so the last one is clicked.
            compose.onAllNodesWithText("Music for your type").onLast().performClick()
            assertEquals("pdb:///music", started())
            waitFor("Chemistry")
            compose.onAllNodesWithText("Chemistry").onLast().performClick()
            // chemistry picks a profile and opens its page; back on Discover, the rating sheet shows for it
            waitFor("Pick a profile")
            // The profile choices load after the title shows. Wait until the title's parent has
            // more than one child, then pick child 1.
            compose.waitUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idle()
                compose.onNodeWithText("Pick a profile").onParent().onChildren().fetchSemanticsNodes().size > 1
            }
            compose.onNodeWithText("Pick a profile").onParent().onChildAt(1).performClick()
            assertTrue(started()!!.startsWith("pdb:///chemistry/"))
            // Stepping down to STARTED and back to RESUMED returns to Discover as if the opened
            // page had closed; the rate sheet is checked after that.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            compose.waitUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idle()
                var from: String? = null
                scenario.onActivity { activity ->
                    from = activity.supportFragmentManager.fragments.firstOrNull { it is InAppRateSheet }?.arguments?.getString("tag")
                }
                // The rate sheet's "tag" argument names the step it follows; here it must be
                // chemistry_h5.
                from == "chemistry_h5"
            }
            compose.onAllNodesWithText("Grow your type").onLast().performClick()
            assertEquals("pdb:///growth", started())
            // After the growth step, personality_h5 is left pending in InAppRateSheet.pendingTag.
            assertEquals("personality_h5", InAppRateSheet.pendingTag)
            // Finishing the guide stores discoverOnboardingDone, which the second launch reads.
            assertTrue(AppPrefs.getBoolean("discoverOnboardingDone"))
        }
        // done stays done
        home(tag = true).use {
            waitFor("Music for your type")
            // On the second launch only one node has this text, whereas the first had more, which
            // is why onLast was used above.
            assertEquals(1, compose.onAllNodesWithText("Music for your type").fetchSemanticsNodes().size)
        }
    }
}
