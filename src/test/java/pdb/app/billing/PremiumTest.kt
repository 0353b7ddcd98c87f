/*
 * Opens PremiumActivity through the same routes the app uses and checks its PremiumViewModel. The
 * paywall's animations never end, so choreographer frames are paused and time is advanced only in
 * steps. Helpers run a route, build the activity from the intent it started, then alternate real
 * sleeps with looper steps until the plans stop loading. The tests cover the deep link, an
 * entry-specific page, leave confirmation, an unpaid purchase, and recovery after a load error.
 */
package pdb.app.billing

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.stub.SignInStub
import pdb.app.stub.TestServer
import unnamed.ListState

/** The paywall, opened as the app opens it, against the server and store stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    // the paywall's animations are endless: frames come only as the clock moves
    @Before
    fun frames() = ShadowChoreographer.setPaused(true)

    /**
     * Unpausing after each test keeps later test classes from inheriting paused frames.
     */
    @After
    fun framesAgain() = ShadowChoreographer.setPaused(false)

    /**
     * Runs the route, takes the intent it started, builds the activity from it through setup, then
     * waits for the plans.
     */
    private fun open(route: () -> Unit): PremiumActivity {
        route()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(PremiumActivity::class.java, intent).setup().get().also { loaded(it.model()) }
    }

    /**
     * Up to 50 rounds, each of which sleeps 50 ms and moves the looper on while the plans are
     * still LOADING. Once loading ends, the remaining rounds do nothing.
     */
    private fun loaded(model: PremiumViewModel) = repeat(50) {
        if (model.state.value.plansLoadState() == ListState.LOADING) { Thread.sleep(50); settle() }
    }

    /**
     * Ten steps of 100 ms advance the paused looper by one second of virtual time, so delayed
     * tasks and frames run.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * The provider uses the activity's own ViewModelStore, so it returns the model instance the
     * activity already holds.
     */
    private fun PremiumActivity.model() = ViewModelProvider(this)[PremiumViewModel::class.java]

    @Test
    fun theDeepLinkOpensThePaywallWithThePlansAndThePopularOneSelected() {
        // After loading, the popular monthly plan is selected and the first item page is shown.
        val state = open { assertTrue(Router.tryRoute("pdb:///get_premium/0")) }.model().state.value
        assertEquals(ListState.SUCCESS, state.plansLoadState())
        assertEquals(listOf("premium_1w", "premium_1m", "premium_1y"), state.plans().map { it.id })
        assertEquals("premium_1m", state.selectedPlan()!!.id)
        assertEquals(0, state.selectedItemIndex())
    }

    @Test
    fun toPremiumOpensOnTheEntrysPageAndCloseAsksOnceBeforeLeaving() {
        val activity = open { Router.toPremium(PremiumVisitor().id) }
        val model = activity.model()
        // The entry id passed to toPremium chooses which item page opens selected.
        assertEquals(PremiumVisitor().id, model.state.value.items()[model.state.value.selectedItemIndex()].id)
        // The first close attempt shows the leave popup and returns true. stay hides the popup,
        // and a second attempt returns false.
        assertTrue(model.askLeave())
        model.stay()
        assertFalse(model.state.value.showLeavePopup())
        assertFalse(model.askLeave())
    }

    @Test
    fun continueBuysTheSelectedPlanWhichTheStoreLeavesUnpaid() {
        val model = open { Router.toPremium(ByPremiumID().id) }.model()
        // Index 2 is the yearly plan, premium_1y.
        model.select(model.state.value.plans()[2])
        assertFalse(runBlocking { model.purchase() })
        // The unpaid answer returns purchaseState to NONE and sets no current purchase.
        assertEquals(ListState.NONE, model.state.value.purchaseState())
        assertEquals(null, Billing.instance.currentPurchase.value)
    }

    @Test
    fun aLoadErrorShowsTheErrorAndAReloadLoadsThePlans() {
        // Signing in with a token the server rejects makes the first load end in ERROR. The
        // default sign-in is restored before the reload.
        runBlocking { UserContext.signIn("u1", "an unknown token") }
        val model = open { Router.toPremium(ByPremiumID().id) }.model()
        assertEquals(ListState.ERROR, model.state.value.plansLoadState())
        runBlocking { SignInStub.signIn() }
        model.load()
        loaded(model)
        assertEquals(ListState.SUCCESS, model.state.value.plansLoadState())
    }
}
