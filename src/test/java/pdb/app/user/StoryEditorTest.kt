/*
 * Opens the story editor through the router and drives its fragment directly: the prompt chips,
 * the Style tab, the panel hiding on scroll and returning on focus, the cached prompts after a
 * failed load, and the incognito promo. Each test calls open(), which stores the fragment in
 * editor so the @After method can finish its activity. The private extensions reach the prompt
 * list and its state view by child index, so they depend on the panel's child order.
 */
package pdb.app.user

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdb.app.base.common.Cache
import pdb.app.base.router.Router
import pdb.app.base.wigets.StateLayout
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.stub.TestServer
import pdb.app.user.irl.editor.StoryEditorFragment
import pdb.app.user.irl.editor.widgets.PromptPanelView
import pdb.app.user.irl.editor.widgets.StylePickerPanel
import unnamed.ApiClient
import unnamed.ListState

/** The story editor, opened as the settings card strip's add card opens it (pdb:///irl/story_editor). */
@RunWith(RobolectricTestRunner::class)
class StoryEditorTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var editor: StoryEditorFragment

    private fun open(): StoryEditorFragment {
        Router.tryRoute("pdb:///irl/story_editor")
        // single() requires the started activity to hold exactly one fragment, the editor.
        editor = startedActivity().supportFragmentManager.fragments.single() as StoryEditorFragment
        return editor
    }

    @After
    fun finish() = editor.requireActivity().finish()

    private val StoryEditorFragment.prompts get() = panel.getPromptPanel().findViewById<RecyclerView>(R.id.rvPrompt)!!
    /**
     * The path runs from child 1 of the prompt panel down two levels of child 0 to the
     * StateLayout; a change in the panel's child order breaks it.
     */
    private val PromptPanelView.status get() = ((getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as StateLayout
    /**
     * Reads only the chips currently laid out as children of the prompt list, in order.
     */
    private fun chips(fragment: StoryEditorFragment) = (0 until fragment.prompts.childCount).map { (fragment.prompts.getChildAt(it) as TextView).text.toString() }

    @Test
    fun aTappedPromptBecomesTheStoryAndAColourRestylesIt() {
        val fragment = open()
        settle { chips(fragment).size == 6 }
        assertEquals(listOf("My perfect Sunday", "A song I never skip", "The best trip I've taken", "I'm weirdly good at",
            "My comfort food", "Ask me about"), chips(fragment))
        // Chip 1 is the second prompt. Tapping it copies its text into the story field and into
        // the single label.
        fragment.prompts.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("A song I never skip", fragment.binding.etStory.text.toString())
        assertEquals("A song I never skip", fragment.labels.labels.single().text)
        // the Style tab creates its panel only now; a swatch restyles the story's text
        val tabs = fragment.panel.findViewById<ViewGroup>(R.id.storyEditorTab)!!
        tabs.getChildAt(1).performClick()
        // The panel's first child holds the panels, with the style panel at index 1.
        val style = (fragment.panel.getChildAt(0) as ViewGroup).getChildAt(1) as StylePickerPanel
        assertEquals(listOf(false, true), listOf(fragment.panel.getPromptPanel().visibility == View.VISIBLE, style.visibility == View.VISIBLE))
        (style.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        assertEquals(0xFF2DBE6C.toInt(), fragment.binding.etStory.currentTextColor)
        assertEquals("#2DBE6C", fragment.labels.labels.single().color)
        // the prompt tab again, and the shuffle asks for the next page
        tabs.getChildAt(0).performClick()
        assertEquals(listOf(true, false), listOf(fragment.panel.getPromptPanel().visibility == View.VISIBLE, style.visibility == View.VISIBLE))
        fragment.panel.getPromptPanel().getChildAt(0).performClick()
        settle { chips(fragment).firstOrNull() == "A place I'd go back to" }
        assertEquals("A place I'd go back to", chips(fragment).first())
    }

    @Test
    fun thePanelSlidesAwayOnTheFirstScrollAndBackWhenTyping() {
        val fragment = open()
        val scroll = fragment.binding.scrollView
        // A small first scroll and then a large one, which ScrollView clamps to the end. Idling
        // 300 ms lets the panel finish hiding.
        scroll.scrollTo(0, 10)
        scroll.scrollTo(0, 100000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.GONE, fragment.panel.visibility)
        // typing brings it back, its content giving way to the keyboard; the Style tab then hides the keyboard
        fragment.binding.etStory.requestFocus()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(fragment.panel.visibility == View.VISIBLE && fragment.panel.isFadedOut())
        fragment.panel.findViewById<ViewGroup>(R.id.storyEditorTab)!!.getChildAt(1).performClick()
        val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The Style tab clears three things together: the fade, the field's focus and the soft
        // keyboard.
        assertEquals(listOf(false, false, false), listOf(fragment.panel.isFadedOut(), fragment.binding.etStory.hasFocus(), shadowOf(imm).isSoftInputVisible))
    }

    @Test
    fun cachedPromptsShowFirstAndAFailedLoadOffersRetry() {
        // Seeds the response cache under defaultPromptu1 before opening, so the panel has prompts
        // to show when the load fails.
        runBlocking { Cache.save(listOf("From the cache"), Cache.Type.RESPONSE, "defaultPromptu1") }
        val url = System.getProperty(ApiClient.BASE_URL_SETTING)
        // Points ApiClient at an address the load fails on. The finally restores the real URL even
        // if an assertion fails, so the retry below reaches the server.
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://127.0.0.1:9/")
        try {
            val fragment = open()
            // Wait for both the ERROR state and the cached chip still in the list.
            settle { fragment.panel.getPromptPanel().status.state == ListState.ERROR && chips(fragment).isNotEmpty() }
            assertEquals(ListState.ERROR, fragment.panel.getPromptPanel().status.state)
            assertEquals(listOf("From the cache"), chips(fragment))
        } finally {
            System.setProperty(ApiClient.BASE_URL_SETTING, url)
        }
        // The retry button is found by index inside the StateLayout's error view.
        val retry = (editor.panel.getPromptPanel().status.getChildAt(1) as ViewGroup).getChildAt(1)
        retry.performClick()
        // With the URL restored, the retry loads the first page.
        settle { chips(editor).firstOrNull() == "My perfect Sunday" }
        assertEquals("My perfect Sunday", chips(editor).first())
        // the first page replaces the cached prompts
        assertTrue(Cache.lruCache(Cache.Type.RESPONSE).get("defaultPromptu1")!!.startsWith("[\"My perfect Sunday\""))
    }

    @Test
    fun theIncognitoPromoOpensTheSubscriberSheetOnTheIncognitoPage() {
        val fragment = open()
        // The promo is Compose content inside the editor, and waitForIdle lets the click's
        // fragment transaction run.
        compose.onNodeWithText("Go incognito").performClick()
        compose.waitForIdle()
        val sheet = fragment.parentFragmentManager.findFragmentByTag("BillingSubscriberFragment") as BillingSubscriberFragment
        // The sheet is added to the editor's parent fragment manager with the entry "incognito".
        assertEquals("incognito", sheet.requireArguments().getString("entry"))
    }
}
