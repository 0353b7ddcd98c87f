/*
 * Drives the paywall from one StateFlow of PremiumState. start builds the feature pages, keeps any
 * flash-sale product ids and starts load. load awaits Billing.load, reads its lists directly, and
 * then picks the shown plans and a selected one. purchase and askLeave use the state and a flag to
 * guard against a double tap and a second popup.
 */
package pdb.app.billing

import android.content.Context
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pdb.app.wording.R
import unnamed.ListState
import unnamed.PremiumState
import unnamed.PurchaseRecord

/** The paywall's state and what its buttons do. */
class PremiumViewModel : ViewModel() {
    private val billing = Billing.instance()
    private val mutableState = MutableStateFlow(PremiumState())
    /**
     * Null shows the regular plans; a list limits the plans to those ids.
     */
    private var saleProducts: List<String>? = null
    private var leaveAsked = false

    val state: StateFlow<PremiumState> = mutableState

    /** Opens on the feature page of the entry [id]; a flash sale brings its badge, note and products. */
    fun start(context: Context, id: String?, sale: FlashSaleState?, products: List<String>?) {
        // Pages follow the order of FEATURES, with their texts read from the context passed in.
        val items = FEATURES.map { (itemId, icon, texts) ->
            PremiumItem(itemId, icon, null, context.getString(texts.first), context.getString(texts.second))
        }
        saleProducts = products
        mutableState.value = PremiumState(
            items = items,
            selectedItemIndex = items.indexOfFirst { it.id == id }.coerceAtLeast(0),
            offerBadgeText = sale?.highlightTitle,
            planNote = sale?.paymentDesc?.let { AnnotatedString(it) },
        )
        load()
    }

    /** Loads the plans; on an error the plan row shows a retry. */
    fun load() {
        // Set before the launch so the plan row shows loading at once.
        mutableState.update { it.copy(plansLoadState = ListState.LOADING) }
        viewModelScope.launch {
            if (!billing.load()) {
                mutableState.update { it.copy(plansLoadState = ListState.ERROR) }
                return@launch
            }
            // Sale products keep the offers-then-plans order with only the listed ids; an id the
            // store did not price is left out.
            val plans = saleProducts?.let { ids -> (billing.loadedOffers + billing.loadedPlans).filter { it.id in ids } }
                ?: billing.loadedPlans
            mutableState.update {
                it.copy(
                    plans = plans,
                    selectedPlan = it.selectedPlan().takeIf { p -> p in plans } ?: plans.firstOrNull { p -> p.isPopular() } ?: plans.firstOrNull(),
                    plansLoadState = if (plans.isEmpty()) ListState.EMPTY else ListState.SUCCESS,
                )
            }
        }
    }

    fun select(plan: PurchaseRecord) = mutableState.update { it.copy(selectedPlan = plan) }

    /** Buys the selected plan; true when it is paid. A tap while a purchase runs does nothing. */
    suspend fun purchase(): Boolean {
        val plan = state.value.selectedPlan() ?: return false
        // While a purchase runs, a second tap returns false without buying.
        if (state.value.purchaseState() == ListState.LOADING) return false
        mutableState.update { it.copy(purchaseState = ListState.LOADING) }
        val paid = billing.purchase(plan)
        // An unpaid result goes back to NONE, so Continue works again.
        mutableState.update { it.copy(purchaseState = if (paid) ListState.SUCCESS else ListState.NONE) }
        return paid
    }

    /** True when the leave popup is shown: once, on the first close while plans are offered. */
    fun askLeave(): Boolean {
        // leaveAsked never resets within this view model, so the popup shows at most once per
        // paywall.
        if (leaveAsked || state.value.plans().isEmpty()) return false
        leaveAsked = true
        mutableState.update { it.copy(showLeavePopup = true) }
        return true
    }

    fun stay() = mutableState.update { it.copy(showLeavePopup = false) }

    /**
     * super_chats has no PremiumEntry subclass; the other ids come from their entries, so the ids
     * that route here and the page ids agree.
     */
    private companion object {
        /** The feature pages: entry id, icon, title and text. */
        val FEATURES = listOf(
            Triple(PremiumNoAD().id, pdb.app.billing.R.drawable.premium_no_ad, R.string.premium_feature_no_ad to R.string.premium_feature_no_ad_desc),
            Triple(PremiumVisitor().id, pdb.app.billing.R.drawable.premium_secret_reveal, R.string.premium_feature_visitor to R.string.premium_feature_visitor_desc),
            Triple(PremiumPowerPDBServer().id, pdb.app.billing.R.drawable.premium_visual_travel, R.string.premium_feature_search to R.string.premium_feature_search_desc),
            Triple("super_chats", pdb.app.billing.R.drawable.premium_super_chats, R.string.premium_feature_chats to R.string.premium_feature_chats_desc),
            Triple(PremiumHideOnline().id, pdb.app.billing.R.drawable.premium_incogito_vist, R.string.premium_feature_incognito to R.string.premium_feature_incognito_desc),
        )
    }
}
