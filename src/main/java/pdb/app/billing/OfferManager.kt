/*
 * Holds the user's current offer, fetched from the server, in a StateFlow. It opens the paywall on
 * the page of the config's premium id with the offer's product ids. BillingRepository's config is
 * the default one, with premiumId 0.
 */
package pdb.app.billing

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.common.UserContext
import pdb.app.network.Result
import retrofit2.http.GET
import unnamed.callApi
import unnamed.handleError

/** Which paywall the offers open. */
data class BillingConfig(val premiumId: Int = 0)

class BillingRepository private constructor() {
    fun config(): BillingConfig = BillingConfig()

    companion object {
        val instance = BillingRepository()
    }
}

/** The user's current offer, as the server names it, and its showing on the paywall. */
class OfferManager(context: UserContext, private val config: BillingConfig) {
    class OfferTheme(val title: String?)
    class OfferData(val theme: OfferTheme?)
    class OfferState(val data: OfferData?)

    /** The offer: its text, and the ids of the products it offers (none: nothing to offer). */
    class Offer(val state: OfferState?, val products: List<String>)

    interface OfferApi {
        class OfferResult(val title: String?, val productIds: List<String>?)

        @GET("v1/offers/current")
        suspend fun current(): Result<OfferResult?>
    }

    private val current = MutableStateFlow<Offer?>(null)
    val offer: StateFlow<Offer?> = current

    /**
     * Fetches only when no offer is held yet, and passes false as handleError's show flag.
     */
    suspend fun prepare(owner: LifecycleOwner) = refresh(owner, false, false)

    /** Loads the offer again; a load error leaves the one there is. */
    suspend fun refresh(owner: LifecycleOwner, force: Boolean, show: Boolean) {
        // Without force, an offer already held is kept and no call is made.
        if (!force && current.value != null) return
        val result = callApi(OfferApi::class.java) { it.current() }
        // An error leaves the held offer, or none, as it was.
        if (result.error.handleError(show)) return
        val data = result.data
        // A null body still gives an offer with no title and no products, so showOffer does
        // nothing with it.
        current.value = Offer(OfferState(OfferData(OfferTheme(data?.title))), data?.productIds.orEmpty())
    }

    /** Opens the paywall with the offer's products. */
    fun showOffer(activity: FragmentActivity, state: OfferState?, products: List<String>) {
        // A finishing activity starts nothing.
        if (products.isNotEmpty() && !activity.isFinishing) {
            // premiumId 0 becomes "0", ByPremiumID's page.
            activity.startActivity(PremiumActivity.intent(activity, config.premiumId.toString(), products = products))
        }
    }
}
