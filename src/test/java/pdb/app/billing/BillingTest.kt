/*
 * Runs Billing against TestServer and PlayBillingStub for the signed-in user. Loading fetches the
 * plan and offer lists with the store's prices. Purchases come back unpaid unless the test has
 * recorded one. A rejected load leaves the earlier lists untouched. Because Billing is one shared
 * instance, state can carry between tests, and recorded purchases are cleared after each test.
 */
package pdb.app.billing

import android.os.Looper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdb.app.common.UserContext
import pdb.app.stub.PlayBillingStub
import pdb.app.stub.SignInStub
import pdb.app.stub.TestServer

/** Billing against the server stand-in and the store stand-in, for the user that the start signed in. */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * As a ClassRule the server starts before the first test of the class and stops after the
     * last, so all tests share its data.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    private val billing = Billing.instance()

    @After
    fun clear() = PlayBillingStub.clearPurchases()

    @Test
    fun loadsThePlansAndOffersThatTheServerListsWithTheStoresPrices() = runBlocking {
        assertTrue(billing.load())
        // The lists are published through the main looper, so it runs before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val plans = billing.products().value!!
        assertEquals(listOf("premium_1w", "premium_1m", "premium_1y"), plans.map { it.id })
        // Each plan is a weeks-to-months pair: one week, one month and twelve months.
        assertEquals(listOf(1 to 0, 0 to 1, 0 to 12), plans.map { it.weeks to it.months })
        assertEquals("$59.99", plans[2].formattedPrice)
        // against the weekly plan's price a day: 12.99/30 vs 4.99/7, 59.99/360 vs 4.99/7
        assertEquals(listOf(0, 39, 77), plans.map { it.discountPercent() })
        // Only the monthly plan is marked popular, and the yearly plan gets the best-value label.
        assertEquals(listOf(false, true, false), plans.map { it.isPopular() })
        assertEquals("Best value", plans[2].label())
        assertEquals(listOf("offer_1w", "offer_1m"), billing.offerProducts().value!!.map { it.id })
        assertEquals(listOf("offer_1w", "offer_1m"), billing.queryProductDetails(Billing.OFFERS).first().map { it.details!!.productId })
    }

    @Test
    fun aPurchaseIsAnsweredUnpaidAndGrantsNothing() = runBlocking {
        billing.load()
        shadowOf(Looper.getMainLooper()).idle()
        // The store answers unpaid, so purchase returns false and no current purchase is set.
        assertFalse(billing.purchase(billing.products().value!!.first()))
        assertNull(billing.currentPurchase.value)
    }

    @Test
    fun aPurchaseTheTestRecordsBecomesTheCurrentPlan() = runBlocking {
        // Recording before load lets the load find the purchase and set it as the current plan.
        PlayBillingStub.recordPurchase("premium_1m")
        billing.load()
        assertEquals("premium_1m", billing.currentPurchase.value!!.id)
    }

    @Test
    fun aServerErrorKeepsTheListsAsTheyWere() = runBlocking {
        // The first load fills the lists so that the failed load below has something to keep.
        billing.load()
        // The server rejects an unknown token, so load returns false. The finally block restores
        // the default sign-in for the tests that follow.
        UserContext.signIn("u1", "an unknown token")
        try {
            assertFalse(billing.load())
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(3, billing.products().value!!.size)
        } finally {
            SignInStub.signIn()
        }
    }
}
