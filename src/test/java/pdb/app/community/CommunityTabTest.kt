/*
 * Drives the home's Community tab through Compose semantics. A test opens the tab through the
 * activity's own tab selection, waits for text to show, and acts by click, swipe or scroll. Feeds
 * and header come from the test server's post store and user configs. Tests change these and
 * restore them afterwards, in finally blocks or clearConfigs, because the server is shared across
 * the class. Links that were started are read from the shadow application's next started intent.
 */
package pdb.app.community

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.MainActivity
import pdb.app.common.UserContext
import pdb.app.profilebase.PostScreenTest.Companion.until
import pdb.app.profilebase.post.PostApi
import pdb.app.stub.PostEndpoints
import pdb.app.stub.TestServer
import unnamed.ApiClient
import unnamed.CommunityRefresher

/** The home's Community tab against the server stand-in, for the user that the start signed in. */
@RunWith(RobolectricTestRunner::class)
class CommunityTabTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun clearConfigs() {
        // Removes any communityConfig a test set, so no default tab is configured for the next
        // test.
        testServer.server.user("u1")!!.configs.remove("communityConfig")
    }

    /** The home's Community tab, as its button opens it. */
    private fun openTab(): HomeCommunityTabCompose {
        val home = compose.activity
        // Looks the tab's index up by its key, so tab order doesn't matter.
        val index = home.tabs.indexOfFirst { it.key == "community" }
        home.selectTab(index)
        // selectTab adds the fragment under the tag community.
        return home.supportFragmentManager.findFragmentByTag("community") as HomeCommunityTabCompose
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    /**
     * Fails after 5 seconds if the text never shows.
     */
    private fun waitFor(text: String) = compose.waitUntil(5000) { count(text) > 0 }

    /** A post of the server stand-in's post store, with a picture, so that the gallery lists it. */
    private fun post(id: String, boardId: String, time: Long, title: String, content: String) =
        PostEndpoints.Post(id, boardId, "u2", title, content, time, images = listOf(JsonObject().apply { addProperty("url", "img/$id.png") }))

    /** The menu over the cards goes once dismissed. */
    private fun closeMenu() {
        until { count("Close") > 0 }
        compose.onNodeWithText("Close").performClick()
        // Waits until the menu is gone, so later clicks reach the cards.
        until { count("Close") == 0 }
    }

    /**
     * Consumes the next started intent, so each call returns a newer one or null.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun nextLink(): String? = nextStarted()?.dataString

    private fun pullToRefresh(onText: String) =
        compose.onNodeWithText(onText).performTouchInput { swipeDown(startY = centerY, endY = centerY + 1200f) }

    @Test
    fun theTabShowsItsFeedRefreshesTheShownOneAndCreatesAPost() {
        openTab()
        // no default tab configured: the gallery, the posts with an image, newest first
        waitFor("Fjords")
        waitFor("This month's book")
        // the menu comes once the view model is ready
        waitFor("Create post")
        compose.onNodeWithText("Create post").performClick()
        assertEquals("pdb:///create_post", nextLink())

        // Added on the server after the first load, so only a refresh shows it.
        testServer.server.posts.posts += post("p9", "b3", 500, "Harbour", "New photos")
        pullToRefresh("Fjords")
        waitFor("Harbour")
        // a post opens the post screen
        compose.onNodeWithText("Fjords").performClick()
        // The post screen gets the post's id in the postId extra.
        assertEquals("p4", nextStarted().getStringExtra("postId"))
        // only the shown feed was refreshed: following (u2's posts) still has what it loaded first
        compose.onAllNodesWithText("Following")[0].performClick()
        waitFor("Anyone else up?")
        assertEquals(0, count("Harbour"))
        // Removes the added post from the shared server.
        testServer.server.posts.posts.removeAll { it.id == "p9" }
    }

    @Test
    fun theFollowingFeedListsThePostsOfTheUsersThatTheFollowButtonFollows() {
        // Keeps the following feed so its posts can be read directly.
        val following = openTab().viewModel.followingFeed()
        closeMenu()
        compose.onAllNodesWithText("Following")[0].performClick()
        waitFor("Anyone else up?")
        val posts = ApiClient.retrofit().create(PostApi::class.java)
        // Follows u3 and unfollows u2 through the app's own API client.
        runBlocking { posts.follow("u3", PostApi.FollowBody(true)); posts.follow("u2", PostApi.FollowBody(false)) }
        try {
            pullToRefresh("Anyone else up?")
            // the author's name is the server user's
            until { following.posts.value.map { it.id to it.authorName } == listOf("p4" to "leo") }
        } finally {
            // Restores the seeded follows whatever the outcome.
            runBlocking { posts.follow("u3", PostApi.FollowBody(false)); posts.follow("u2", PostApi.FollowBody(true)) }
        }
    }

    @Test
    fun theConfiguredDefaultTabOpensFirst() {
        // The config is added on the server and read with refreshUserConfigs before the tab opens,
        // so the tab already has it when it starts.
        testServer.server.user("u1")!!.configs.add("communityConfig", JsonObject().apply { addProperty("defaultTab", "following") })
        runBlocking { UserContext.get().refreshUserConfigs() }
        openTab()
        // the tab row shows Following selected, not the gallery that opens without a configured tab
        until { compose.onAllNodes(hasText("Following") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aFailedFeedLoadsOnAPull() {
        // the server can't be reached while the tab opens (the app's address names a path that the server doesn't
        // serve): the feeds fail and show their empty state
        val address = System.getProperty(ApiClient.BASE_URL_SETTING)
        // Only the open uses the broken address. The finally restores it, so the later pull
        // reaches the server.
        System.setProperty(ApiClient.BASE_URL_SETTING, address + "gone/")
        val tab = try { openTab() } finally { System.setProperty(ApiClient.BASE_URL_SETTING, address) }
        val gallery = tab.viewModel.galleryFeed()
        // Waits for tab index 1 to be selected, the gallery's refresh to end and exactly one
        // empty-state text.
        until { tab.selectedTab.value == 1 && !gallery.refreshingFlow().value && count("No posts here yet") == 1 }
        pullToRefresh("No posts here yet")
        until { gallery.posts.value.isNotEmpty() && count("No posts here yet") == 0 }
    }

    @Test
    fun oneTapOnTheShownTabReturnsItsListToTheTop() {
        // Times 1001 to 1012, so Post 12 is the newest and comes first.
        val added = (1..12).map { post("n$it", "b1", 1000L + it, "Post $it", "Text $it") }
        testServer.server.posts.posts += added
        try {
            openTab()
            closeMenu()
            // the gallery, newest first
            until { count("Post 12") > 0 }
            val vertical = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
            // Scrolls the list holding Post 12 to index 12, past the added posts, so Post 12
            // leaves the screen.
            compose.onNode(vertical and hasScrollToIndexAction() and hasAnyDescendant(hasText("Post 12"))).performScrollToIndex(added.size)
            until { count("Post 12") == 0 }
            // one tap on the tab row's shown tab
            compose.onNode(hasText("Gallery") and isSelected()).performClick()
            until { count("Post 12") > 0 }
        } finally {
            testServer.server.posts.posts -= added
        }
    }

    @Test
    fun theHeaderShowsTheBannerTheCardsAndTheTabRow() {
        openTab()
        closeMenu()
        waitFor("Community week")
        // The banner links to board b1.
        compose.onNodeWithText("Community week").performClick()
        assertEquals("pdb:///board/b1", nextLink())

        // the cards: the user's boards, then the explore card
        waitFor("Book Club")
        waitFor("Night Owls")
        waitFor("Explore boards")

        // the tab row's Local: posts by authors in the user's city, with their IRL info
        compose.onAllNodesWithText("Local")[1].performClick()
        waitFor("Anyone else up?")
        // Local posts show their author's work and city line.
        waitFor("Work: Designer · City: Lisbon")

        // the banner's close button (the 20dp clickable): gone, and the server remembers it
        val closeSize = (20 * compose.activity.resources.displayMetrics.density).toInt()
        val clickables = compose.onAllNodes(hasClickAction())
        val close = clickables.fetchSemanticsNodes().indexOfFirst { it.size.width == closeSize }
        clickables[close].performClick()
        compose.waitUntil(5000) { count("Community week") == 0 }
        // Waits for the banners to reload from the server; a null banner then shows that the
        // server kept the dismissal.
        runBlocking { CommunityRefresher.banners.load("u1").join() }
        assertNull(CommunityRefresher.banners.bannerState().value.value)
    }

    @Test
    fun aBoardCardOpensTheBoardAndComesFirstAfterARefresh() {
        openTab()
        closeMenu()
        waitFor("Night Owls")
        waitFor("Fjords")
        compose.onNodeWithText("Night Owls").performClick()
        // The board card opens a link that names b3.
        val link = nextLink()
        assertTrue(link, link!!.contains("b3"))
        pullToRefresh("Fjords")
        compose.waitUntil(5000) {
            // Compares the cards' x positions in the root: after the refresh, Night Owls sits left
            // of Book Club.
            val left = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.x }
            left("Night Owls") < left("Book Club")
        }
        compose.onNodeWithText("Explore boards").performClick()
        assertEquals("pdb:///explore_board", nextLink())
    }
}
