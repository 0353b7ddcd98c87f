/*
 * Keeps the app's billing state in one lazily created singleton. load asks the server for its
 * product list and prices the listed ids through the store. It splits them into plans and offers
 * by group, stamps each with the dearest plan's price by the day, and then picks the current plan
 * from the store's paid purchases. Results go to plain properties at once and to LiveData later by
 * postValue; currentPurchase is a StateFlow that purchase also sets.
 */
package pdb.app.billing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.ToastHelpersKt
import pdb.app.stub.PlayBillingStub
import pdb.app.wording.R
import unnamed.AppContext
import unnamed.EventBus
import unnamed.Logger
import unnamed.ProductItem
import unnamed.PurchaseRecord
import unnamed.PurchaseSuccessEvent
import unnamed.callApi
import unnamed.handleError

/** The app's other name for [Billing]. */
typealias BillingManager = Billing

/**
 * The app's billing: the plans and offers that the server lists, priced by the store (Play Billing;
 * here its stand-in [PlayBillingStub]), the user's current subscription, and purchases.
 */
class Billing private constructor(private val store: PlayBillingStub) {
    private val products = MutableLiveData<List<PurchaseRecord>?>()
    private val offerProducts = MutableLiveData<List<PurchaseRecord>?>()
    /**
     * Set by load, and null there when no loaded plan or offer is owned; a paid purchase also sets
     * it.
     */
    private val current = MutableStateFlow<PurchaseRecord?>(null)
    /**
     * SupervisorJob keeps one failed load from cancelling the scope for later loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The plans and the offers of the last load, at once (products() and offerProducts() post them). */
    var loadedPlans: List<PurchaseRecord> = emptyList()
        private set
    var loadedOffers: List<PurchaseRecord> = emptyList()
        private set

    /** The plan that the user owns, or null. */
    val currentPurchase: StateFlow<PurchaseRecord?> = current

    /** The plans, null until loaded. */
    fun products(): LiveData<List<PurchaseRecord>?> = products

    /** The offers, null until loaded. */
    fun offerProducts(): LiveData<List<PurchaseRecord>?> = offerProducts

    /** Loads the plans, the offers and the user's current plan in the background. */
    fun loadProducts(): Job = scope.launch { load() }

    /** Loads the plans, the offers and the user's current plan; false (the lists kept) on an error. */
    suspend fun load(): Boolean = try {
        // Any exception here, from the server call or either store query, is logged and turns into
        // false.
        val listed = callApi(BillingApi::class.java) { it.products() }
        // An error reported by handleError returns false before any list or the current plan is
        // touched.
        if (listed.error.handleError(false)) {
            false
        } else {
            // One store query for every listed id in every group, keyed by product id; ids the
            // store does not know are dropped below by mapNotNull.
            val details = store.queryProductDetails(listed.data.map { it.id }).associateBy { it.productId }
            val plans = listed.data.filter { it.group == PLANS }.mapNotNull { p -> details[p.id]?.let { PurchaseRecord(it, p.label, p.popular) } }
            // a plan's or offer's discount is against the dearest plan by the day
            val base = plans.maxOfOrNull { it.perDay() }
            val withBase = { list: List<PurchaseRecord> -> list.map { it.copy(basePerDay = base) } }
            val offers = listed.data.filter { it.group == OFFERS }.mapNotNull { p -> details[p.id]?.let { PurchaseRecord(it, p.label, p.popular) } }
            // Stored before posting: postValue delivers later, while a caller awaiting load, such
            // as PremiumViewModel, reads these right away.
            loadedPlans = withBase(plans)
            loadedOffers = withBase(offers)
            products.postValue(loadedPlans)
            offerProducts.postValue(loadedOffers)
            // Only PURCHASED purchases count, and plans come before offers, so an owned plan wins
            // over an owned offer. An exception here comes after the lists are posted, leaving
            // them new and the current plan unchanged.
            val owned = store.queryPurchases().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            current.value = (loadedPlans + loadedOffers).firstOrNull { r -> owned.any { r.id in it.products } }
            true
        }
    } catch (e: Exception) {
        Logger.error("Billing", e)
        false
    }

    /** The store's products of that group that the server lists, once. */
    fun queryProductDetails(group: Int): Flow<List<ProductItem>> = flow {
        val listed = callApi(BillingApi::class.java) { it.products() }
        val ids = if (listed.error.handleError(false)) emptyList() else listed.data.filter { it.group == group }.map { it.id }
        emit(store.queryProductDetails(ids).map { ProductItem(it) })
    }

    /** Makes the selected product the one a purchase of it is made against: its details are asked again. */
    suspend fun prepare(item: ProductItem): ProductItem =
        item.details?.let { d -> store.queryProductDetails(listOf(d.productId)).firstOrNull()?.let { ProductItem(it) } } ?: item

    /**
     * Buys the plan through the store. True when it is paid: it becomes the current plan and a
     * PurchaseSuccessEvent is posted. An unpaid purchase grants nothing and says so.
     */
    suspend fun purchase(record: PurchaseRecord): Boolean {
        // Suspends until the store's flow returns its purchase.
        val purchase = store.launchBillingFlow(record.details)
        // Any other state, such as a pending one, shows the unpaid toast and leaves the current
        // plan as it was.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            ToastHelpersKt.showErrorText(AppToast.Companion, AppContext.get().getString(R.string.billing_unpaid))
            return false
        }
        current.value = record
        // Posted after currentPurchase changes, so listeners of the event already see the new plan
        // there.
        EventBus.post(PurchaseSuccessEvent(record.id))
        return true
    }

    companion object {
        /**
         * The group numbers that BillingProduct.group carries.
         */
        const val PLANS = 1
        const val OFFERS = 2

        /**
         * instance, instance() and get() all return the one Billing built on first use.
         */
        @JvmStatic
        val instance: Billing by lazy { Billing(PlayBillingStub) }

        @JvmStatic
        fun instance(): Billing = instance

        @JvmStatic
        fun get(): Billing = instance
    }
}
