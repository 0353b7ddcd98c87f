/*
 * Drives FlashSaleHelper the way the Discover tab creates it. A load publishes a pair of sale
 * state and store products through the companion's shared flashSale value, or null when there is
 * no sale to show. offerVisible reports whether the offer may be shown. showOffer opens
 * PremiumActivity with the product ids and the state as extras. The second test edits the server's
 * sale JSON in place and restores it afterwards, because every test in the class shares that
 * server.
 */
package pdb.app.billing

import android.os.Looper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.MainActivity
import pdb.app.common.UserContext
import pdb.app.stub.TestServer
import unnamed.ProductItem

/** The flash sale as the Discover tab creates it, against the server and store stand-ins. */
@RunWith(RobolectricTestRunner::class)
class FlashSaleTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    /**
     * Builds a new helper and awaits its load. It then runs the looper 40 times 25 ms apart, about
     * one second, so that the load the helper started on creation also finishes. It returns the
     * shared value, null when no sale applies.
     */
    private fun loaded(): Pair<FlashSaleState, List<*>>? {
        val helper = FlashSaleHelper(UserContext.get(), BillingManager.instance())
        runBlocking { helper.load() }
        // the helper's own load, started when it was created, answers too
        repeat(40) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
        return FlashSaleHelper.flashSale().value
    }

    @Test
    fun theSaleIsShownWhileItRunsAndOpensThePaywallWithItsProducts() = runBlocking {
        val helper = FlashSaleHelper(UserContext.get(), BillingManager.instance())
        helper.load()
        shadowOf(Looper.getMainLooper()).idle()
        // flashSale() lives on the companion, so this value comes from whichever helper loaded
        // last.
        val (state, sku) = FlashSaleHelper.flashSale().value!!
        assertEquals("50% off", state.highlightTitle)
        assertEquals("3 days free, then $5.99", state.paymentDesc)
        // Only the sale's monthly offer is matched to a store product.
        assertEquals(listOf("offer_1m"), sku.map { (it as ProductItem).details!!.productId })
        assertTrue(helper.offerVisible().first())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The helper starts PremiumActivity, and the next started intent carries both extras.
        helper.showOffer(activity, state, sku)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PremiumActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("offer_1m"), intent.getStringArrayListExtra(PremiumActivity.EXTRA_PRODUCTS))
        assertEquals(state, intent.getParcelableExtra<FlashSaleState>(PremiumActivity.EXTRA_FLASH_SALE))
    }

    @Test
    fun aSaleOfProductsTheStoreDoesNotOfferIsNone() {
        val sale = testServer.server.billing.flashSale!!
        try {
            // The product id is changed to one the store lacks, so no products match and the sale
            // is reported as none.
            sale.getAsJsonArray("offers")[0].asJsonObject.addProperty("productId", "not_in_the_store")
            assertNull(loaded())
            assertFalse(runBlocking { FlashSaleHelper(UserContext.get(), BillingManager.instance()).offerVisible().first() })
        } finally {
            // Restores the id so later tests in the class see the server's sale unchanged.
            sale.getAsJsonArray("offers")[0].asJsonObject.addProperty("productId", "offer_1m")
        }
    }
}
