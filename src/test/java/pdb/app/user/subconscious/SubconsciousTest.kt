/*
 * Tests the subconscious screen in Robolectric by routing its link, building SubconsciousActivity
 * and driving SubconsciousViewModel directly, with the class-wide TestServer as backend. seed()
 * resets u1, its fortune, the extra required info, purchases and institution before every test,
 * because the server and its data outlive each test. open() waits until the state holds questions,
 * configs and a token count equal to the server's. Later checks poll the same state through
 * waitFor(), which fails after 30 s. Some tests post EventBus events and wait for the state they
 * cause, and tap() clicks Compose buttons through the semantics tree.
 */
package pdb.app.user.subconscious

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.ViewModelProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pdb.app.R
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.stub.ServerStub
import pdb.app.stub.TestServer
import unnamed.EventBus
import unnamed.FortuneUpdatedEvent
import unnamed.ListState
import unnamed.Page
import unnamed.PurchaseSuccessEvent
import unnamed.RequiredInfo
import unnamed.SubconsciousUiState
import unnamed.TokensChangedEvent

/** The subconscious screen, opened by its link, against the server stand-in as the user "local" (u1). */
@RunWith(RobolectricTestRunner::class)
class SubconsciousTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    private val server get() = testServer.server
    private val user get() = server.user("u1")!!
    private lateinit var activity: SubconsciousActivity

    @Before
    fun seed() = synchronized(server) {
        user.giftTokens = 3
        user.mbti = "INFP"
        user.bio = "Tea, trains and long walks."
        user.fortune = ServerStub.Fortune(true, true, false, "f1", "Will my new project work out?")
        server.fortunes.extraRequiredInfo = null
        server.fortunes.bought.clear()
        server.userCenter.profile("u1").institution = "City College"
    }

    private fun open(): SubconsciousViewModel {
        // tryRoute returns false for a link nothing handles, which fails the test at once.
        assertTrue(Router.tryRoute("pdb:///subconscious"))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        activity = Robolectric.buildActivity(SubconsciousActivity::class.java, intent).setup().get()
        val viewModel = ViewModelProvider(activity)[SubconsciousViewModel::class.java]
        // Comparing with user.giftTokens lets a test that changed the count before opening wait
        // for that new value. For example, the no-tokens test sets 0 and waits for 0.
        waitFor { viewModel.state.value!!.let { it.header.questions.isNotEmpty() && it.configs != null && it.header.tokens == user.giftTokens } }
        return viewModel
    }

    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
        // Unlike settle, a timeout here fails the test.
        fail("timed out")
    }

    /**
     * Lists nodes in preorder, each node before all its descendants, so first() below finds the
     * outermost match.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /** Taps the screen's button that reads [text]. */
    private fun tap(text: String) {
        // Assumes the content view holds a container whose first child is the Compose root; the
        // casts throw if the layout differs.
        val root = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest
        nodes(root.semanticsOwner.rootSemanticsNode)
            .first { SemanticsActions.OnClick in it.config && it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { t -> t.text == text } }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Throws if the view model has not set a state yet.
     */
    private val SubconsciousViewModel.now: SubconsciousUiState get() = state.value!!

    @Test
    fun theScreenOpensOnTheFirstPageOfCards() {
        val vm = open()
        waitFor { vm.now.header.questionsState == ListState.SUCCESS }
        assertEquals(listOf("q1", "q2", "q3", "q4"), vm.now.header.questions.map { it.id })
    }

    @Test
    fun aTypedQuestionWaitsOnTheLoadingPageUntilTheFallbackTimerFetchesTheAnswer() {
        val vm = open()
        assertEquals("Your subconscious" to 3, vm.now.header.title to vm.now.header.tokens)
        vm.sendQuestion("Will it rain at the wedding?")
        // The 3 seeded tokens, minus one for the question, leave 2.
        waitFor { vm.now.page == Page.Loading && vm.now.header.tokens == 2 }
        assertEquals(5, vm.now.answer.hints.size)
        // The app-wide count drops as well, from 3 gifted tokens to 2.
        assertEquals(2, UserContext.get().giftTokens.value) // the gifted token went first
        assertEquals("“Will it rain at the wedding?”", vm.now.answer.text)
        // the server's answer is ready; only the timer (RemoteConfig fortuneTimeout, 30 s when unset) fetches it
        synchronized(server) { user.fortune!!.resolveAt = 0 }
        // At twenty-nine seconds the 30 s timer has not fired, so the answer is not fetched even
        // though it is ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(Page.Loading, vm.now.page)
        // The thirtieth second fires the timer. The fetch itself then runs off the main thread,
        // hence the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { vm.now.page == Page.Result }
        assertEquals(ListState.SUCCESS, vm.now.answer.state)
        assertTrue(vm.now.fortune.personalityAnalysis!!.startsWith("As an INFP you draw energy from time on your own"))
    }

    @Test
    fun theAnswerTakesFeedbackFoldsAndIsMarkedRead() {
        val vm = open()
        // Announcing the seeded fortune f1 brings the screen to its result page.
        EventBus.post(FortuneUpdatedEvent("f1"))
        waitFor { vm.now.page == Page.Result }
        vm.likeAnswer("f1")
        waitFor { vm.now.fortune.liked }
        // Each piece of feedback is written to the server as a plain word.
        assertEquals("like", user.fortune!!.feedback)
        vm.dislikeAnswer("f1")
        waitFor { vm.now.fortune.disliked && !vm.now.fortune.liked }
        assertEquals("dislike", user.fortune!!.feedback)
        vm.toggleAnswerChange()
        // toggleAnswerChange changes the state at once, with no wait.
        assertFalse(vm.now.fortune.expanded)
        vm.markFortuneRead()
        // The page changes at once, but the server's read flag follows later, hence the wait
        // below.
        assertEquals(Page.Main, vm.now.page)
        waitFor { user.fortune!!.read == true }
    }

    @Test
    fun withNoTokensAPaidQuestionOpensThePurchasePageAndKeepsTheText() {
        // Set before open(), so open() waits for a count of 0.
        synchronized(server) { user.giftTokens = 0 }
        val vm = open()
        val pending = mutableListOf<String?>()
        // Records every pendingQuestion the state passes through, since the screen may clear it
        // before the end.
        vm.state.observeForever { pending += it.header.pendingQuestion }
        vm.sendQuestion("Where should I live?")
        // Without tokens, the question opens the purchase page straight away.
        assertEquals(Page.Purchased, vm.now.page)
        waitFor { vm.now.product.state == ListState.SUCCESS }
        assertEquals(listOf("tokens_3", "tokens_10", "tokens_30"), vm.now.product.products.map { it.details!!.productId })
        // The middle pack stays selected by default until another is picked.
        assertEquals("tokens_10", vm.now.product.selected!!.details!!.productId)
        vm.selectProduct(vm.now.product.products[0])
        assertEquals("tokens_3", vm.now.product.selected!!.details!!.productId)
        // the screen's Buy: the store stand-in answers unpaid, and nothing is granted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the purchase page comes in
        tap("Buy")
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.single_content)?.text == "The payment was not made, so nothing was bought." }
        // The page and the token count stay as they were.
        assertEquals(Page.Purchased to 0, vm.now.page to vm.now.product.tokens)
        EventBus.post(TokensChangedEvent(5))
        // One event updates both the header's count and the purchase page's count.
        waitFor { vm.now.header.tokens == 5 && vm.now.product.tokens == 5 }
        // a paid purchase of a listed pack: the server has credited it, the screen reloads and goes back
        synchronized(server) { server.fortunes.bought["u1"] = 3 }
        EventBus.post(PurchaseSuccessEvent("tokens_3"))
        // The count of 3 matches what the server credited, not the 5 from the event, so it came
        // from the reload.
        waitFor { vm.now.page == Page.Main && vm.now.header.tokens == 3 }
        assertTrue("Where should I live?" in pending)
        // The held question was never sent: the server's fortune is still the seeded f1.
        assertEquals("f1", user.fortune!!.id) // nothing was asked
    }

    @Test
    fun missingProfileInformationShowsTheCompletionOverlayAndAsksNothing() {
        synchronized(server) { user.mbti = null }
        var vm = open()
        // The info is loaded anew on entering, so the test waits until it reflects the removed
        // mbti.
        waitFor { UserContext.get().userInfo().value!!.mbti() == null } // entering loads the info anew
        vm.askCardQuestion(vm.now.header.questions.first { !it.premium })
        // Only mbti is asked for, because the seeded bio and institution are present.
        assertEquals(RequiredInfo(mbti = true, bio = false, edu = false), vm.now.completion)
        vm.clearOverlay()
        // Turns on the bio rule while removing the bio; mbti comes back, so only the bio is
        // missing.
        synchronized(server) { user.mbti = "INFP"; user.bio = null; server.fortunes.extraRequiredInfo = "bio" }
        vm = open()
        // Both the new rule and the missing bio must reach the screen before the question is
        // asked.
        waitFor { vm.now.configs?.extraRequiredInfo == "bio" && UserContext.get().userInfo().value!!.bio() == null }
        vm.sendQuestion("What next?")
        assertEquals(RequiredInfo(mbti = false, bio = true, edu = false), vm.now.completion)
        synchronized(server) { server.userCenter.profile("u1").institution = null; server.fortunes.extraRequiredInfo = "education" }
        vm = open()
        waitFor { vm.now.configs?.extraRequiredInfo == "education" && UserContext.get().userInfo().value!!.userInstitution!!.display == null }
        vm.sendQuestion("What next?")
        assertEquals(RequiredInfo(mbti = false, bio = false, edu = true), vm.now.completion)
        // The overlay opens over the main page, with no loading or purchase page.
        assertEquals(Page.Main, vm.now.page)
        // Runs anything the attempts posted, so any request would reach the server before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        // The fortune and tokens are unchanged, so none of the three attempts asked or charged
        // anything.
        assertEquals("f1" to 3, user.fortune!!.id to user.giftTokens)
    }
}
