/*
 * Loads the user's flash sale when a helper is built and publishes it, with the store products of
 * its offers, in a LiveData shared by every helper. load keeps only a sale with at least one known
 * OFFERS product and builds the display state from that product's price and the sale's free days.
 * It also records when the countdown ends; offerVisible turns that time into a true-then-false
 * flow, and showOffer opens the paywall on its start page with the sale's product ids.
 */
package pdb.app.billing

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import pdb.app.common.UserContext
import pdb.app.wording.R
import unnamed.AppContext
import unnamed.ProductItem
import unnamed.callApi
import unnamed.handleError

/**
 * The flash sale that the server offers the user: loaded for the user's session when created, kept in
 * [flashSale] with the store's products of its offers, shown as the gift while its countdown runs, and
 * opened as the paywall with its products.
 */
class FlashSaleHelper(private val userContext: UserContext, private val billing: Billing) {
    init {
        // Starts the load through userContext as soon as the helper is built.
        userContext.launch { load() }
    }

    /** Loads the sale; no sale, a sale of no known product, an error or a failed store query leave none. */
    suspend fun load() {
        val result = callApi(BillingApi::class.java) { it.flashSale() }
        val sale = if (result.error.handleError(false)) null else result.data.firstOrNull()
        val ids = sale?.offers.orEmpty().map { it.productId }
        // Queries the store only when the sale names products, and a failed query counts as none.
        // The products keep the store's order, filtered to the sale's ids.
        val sku = if (ids.isEmpty()) emptyList() else runCatching { billing.queryProductDetails(Billing.OFFERS).first() }
            .getOrDefault(emptyList()).filter { it.details?.productId in ids }
        if (sale == null || sku.isEmpty()) {
            flashSale.postValue(null)
            return
        }
        // The countdown is in seconds: 3600 ends an hour after this load, and 0 ends now, so
        // offerVisible emits false straight away.
        endsAt = System.currentTimeMillis() + sale.countdown * 1000L
        flashSale.postValue(stateOf(sale, sku) to sku)
    }

    private fun stateOf(sale: FlashSaleData, sku: List<ProductItem>): FlashSaleState {
        val context = AppContext.get()
        // The first offer that has free days sets them; none means 0, which hides the free
        // switcher and uses the bare price.
        val freeDay = sale.offers.firstNotNullOfOrNull { it.freeDay } ?: 0
        // The last pricing phase of the first product's first subscription offer; an empty string
        // when any step is missing.
        val price = sku.first().details?.subscriptionOfferDetails?.firstOrNull()
            ?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice.orEmpty()
        return FlashSaleState(
            saleData = sale,
            highlightTitle = sale.off?.let { context.getString(R.string.flash_sale_off, it) },
            paymentDesc = if (freeDay > 0) context.getString(R.string.flash_sale_free_days, freeDay, price) else price,
            showCountDown = sale.countdown > 0,
            showFreeSwitcher = freeDay > 0,
            showPlans = sku.size > 1,
            freeDay = freeDay,
            isFreeChecked = freeDay > 0,
            bottomTermDesc = context.getString(R.string.flash_sale_terms, price),
        )
    }

    /** True while a sale is loaded and its countdown runs. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun offerVisible(): Flow<Boolean> = flashSale.asFlow().transformLatest { sale ->
        val left = if (sale == null) 0 else endsAt - System.currentTimeMillis()
        // transformLatest cancels the pending delay when a new value comes, so a reloaded sale
        // restarts the timer.
        emit(left > 0)
        if (left > 0) {
            delay(left)
            emit(false)
        }
    }

    /** Opens the paywall with the sale: its badge, note and products. */
    fun showOffer(activity: Activity, state: FlashSaleState, sku: List<*>) {
        // sku is untyped, so anything that is not a ProductItem with details is skipped.
        val ids = sku.mapNotNull { (it as? ProductItem)?.details?.productId }
        activity.startActivity(PremiumActivity.intent(activity, ByPremiumID().id, state, ids))
    }

    companion object {
        /**
         * Shared by all helpers: a later load, from any instance, replaces the sale and its end
         * time.
         */
        private val flashSale = MutableLiveData<Pair<FlashSaleState, List<*>>?>()
        private var endsAt = 0L

        /** The sale with its products, or null. */
        fun flashSale(): LiveData<Pair<FlashSaleState, List<*>>?> = flashSale
    }
}
