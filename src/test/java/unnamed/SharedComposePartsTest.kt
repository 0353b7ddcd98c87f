/*
 * Robolectric tests for shared Compose parts, some of which host classic Views, so the checks mix
 * Compose semantics queries with a depth-first search of the activity's View tree. They drive a
 * load-state view through its states, show a no-more text, check a pro badge's effect on a name's
 * drawn colour, follow a search input's immediate and debounced callbacks and its search key, and
 * check colour blending.
 */
package unnamed

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdb.app.base.R
import pdb.app.base.wigets.EmptyView as EmptyWidget
import pdb.app.base.wigets.ErrorRetryView
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.SearchInput as SearchWidget
import pdb.app.repo.analysis.UserRoleBadge
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharedComposePartsTest {
    /**
     * A plain property rather than its own rule: only inside the chain below is the activity
     * registered before this rule starts the activity.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    // The host activity of the composed parts is not in the app's manifest; register it first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    /**
     * The !! turns a missing View into a NullPointerException that fails the test.
     */
    private inline fun <reified T : View> find(): T = find(compose.activity.window.decorView, T::class.java)!!

    /**
     * Depth-first: the view itself is tested first, then each child in index order, returning the
     * first match; a leaf that does not match gives null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? =
        if (type.isInstance(view)) type.cast(view) else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    /**
     * Reads the colour as Compose laid it out: the node's GetTextLayoutResult action adds its
     * layout result to the list, whose input style holds the text colour. Fails when no node shows
     * exactly that text.
     */
    private fun textColor(text: String): Color {
        val results = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(results)
        return results.first().layoutInput.style.color
    }

    @Test
    fun stateViewSwitchesLoadingErrorRetryAndEmpty() {
        // Snapshot state, so each assignment below recomposes LoadStateView; the waitForIdle after
        // it lets the hosted Views update before they are checked.
        val state = mutableStateOf(ListState.LOADING)
        var retries = 0
        compose.setContent { LoadStateView(state = state.value, onRetry = { retries++ }) }
        compose.waitForIdle()
        assertTrue(find<LoadingView>().isVisible)
        assertFalse(find<ErrorRetryView>().isVisible)

        state.value = ListState.ERROR
        compose.waitForIdle()
        assertFalse(find<LoadingView>().isVisible)
        find<ErrorRetryView>().retryButton.performClick()
        assertEquals(1, retries)

        state.value = ListState.EMPTY
        compose.waitForIdle()
        assertTrue(find<EmptyWidget>().isVisible)
        assertFalse(find<ErrorRetryView>().isVisible)

        state.value = ListState.SUCCESS
        compose.waitForIdle()
        assertFalse(find<EmptyWidget>().isVisible || find<LoadingView>().isVisible)
    }

    @Test
    fun theNoMoreStateShowsItsText() {
        compose.setContent { LoadStateWidget(state = ListState.NO_MORE, text = "That's all") }
        compose.onNodeWithText("That's all").assertExists()
    }

    @Test
    fun nameRowColoursAProNameAndShowsItsLabels() {
        compose.setContent {
            Column {
                // Ann has a proUser role badge and one label; Bob, drawn by
                // renderUsernameNameBadge with no badges, is the plain case to compare against.
                UsernameNameBadge(
                    id = "1", name = "Ann", gender = null, subtitle = null, mutedIcons = null,
                    labels = listOf(BadgeLabel(label = "INTJ", textColor = Color.Red)),
                    badges = listOf(UserRoleBadge(type = "proUser"))
                )
                renderUsernameNameBadge(id = "2", name = "Bob", badges = null)
            }
        }
        compose.onNodeWithText("INTJ").assertExists()
        val context = compose.activity
        // Resource colours are wrapped as Compose Colors so they compare with the drawn ones:
        // premium_main for the pro name, gray_02 otherwise.
        assertEquals(Color(ContextCompat.getColor(context, R.color.premium_main)), textColor("Ann"))
        assertEquals(Color(ContextCompat.getColor(context, R.color.gray_02)), textColor("Bob"))
    }

    @Test
    fun searchInputReportsEachChangeThenTheDebouncedQueryAndTheSearchKey() {
        val changes = mutableListOf<Pair<String, Boolean>>()
        var confirmed: String? = null
        // Each onQueryChange call is recorded as the query paired with its debounced flag, in call
        // order.
        compose.setContent { SearchInput(hint = "Search", onConfirm = { confirmed = it }, onQueryChange = { query, debounced -> changes += query to debounced }) }
        compose.waitForIdle()
        val input = find<SearchWidget>().editText
        assertEquals("Search", input.hint)

        input.setText("ab")
        input.setText("abc")
        assertEquals(listOf("ab" to false, "abc" to false), changes)
        // Advancing the main looper by DEBOUNCE_MS brings one debounced call with the latest text
        // only: ab was replaced by abc before its delay ran out, so it never arrives as debounced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SearchWidget.DEBOUNCE_MS))
        assertEquals(listOf("ab" to false, "abc" to false, "abc" to true), changes)

        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("abc", confirmed)
    }

    @Test
    fun blendingOverATranslucentBackgroundKeepsItsColour() {
        // Color.Transparent underneath contributes nothing, so the half-white, alpha 0.5 included,
        // must come back unchanged.
        val halfWhite = Color.White.copy(alpha = 0.5f)
        assertEquals(halfWhite, ColorBlend.blendColors(halfWhite, Color.Transparent))
    }
}
