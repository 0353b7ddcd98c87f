/*
 * Shows RelateOfferSheet in a plain FragmentActivity and drives its Compose content. The offer
 * button's text comes from the monthly plan the store lists, and tapping it both routes to the
 * visitor screen and starts a purchase that the store leaves unpaid. "Later" removes the sheet.
 * Only the offer text in RelateOfferState differs between the tests, and the started intent's link
 * shows where the tap routed.
 */
package pdb.app.billing

import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import pdb.app.stub.TestServer

/** The relate-offer popup over the store stand-in's products: the offer in its button, the purchase and the route. */
@RunWith(RobolectricTestRunner::class)
class RelateOfferSheetTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    /**
     * The empty rule owns no activity and finds the Compose content of the sheet shown in the
     * Robolectric activity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The state's arguments are positional, and only offerText changes per test.
     */
    private fun show(offerText: String?): RelateOfferSheet {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val state = RelateOfferState("visits", emptyList(), "Someone visited you", "See who", "See visitors", null, null,
            offerText, null, "relateOfferShow", "relateOfferClick")
        return RelateOfferSheet.create(state).also { it.show(activity.supportFragmentManager, "relateOffer") }
    }

    private fun started(): Uri? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data

    @Test
    fun theOfferShowsTheMonthlyPlanAndItsTapBuysItUnpaid() {
        show(null)
        // With no offer text the button names the monthly plan. Its products load asynchronously,
        // so the test waits up to 10 s for the node to appear.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Get 1 month for", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Get 1 month for", substring = true).performClick()
        // The route starts at tap time. The looper then runs 1.5 s of virtual time so the purchase
        // can finish unpaid, leaving no current purchase.
        assertEquals("pdb:///user_visitor", started().toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(Billing.instance.currentPurchase.value)
    }

    @Test
    fun laterClosesThePopup() {
        val sheet = show("Unlock")
        compose.onNodeWithText("Later").performClick()
        compose.waitForIdle()
        // After the click and an idle Compose pass, the fragment is no longer added.
        assertEquals(false, sheet.isAdded)
    }
}
