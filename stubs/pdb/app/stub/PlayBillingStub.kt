/*
 * Stands in for Google Play's billing service (the store; not here). It offers the products that the
 * server stand-in lists (v1/billing/products), priced as listed there, as the Play Billing library's
 * ProductDetails; it answers every purchase unpaid (a pending Purchase); and the only purchases it owns
 * are those a test records itself with [recordPurchase]. Nothing else grants a purchase.
 */
package pdb.app.stub

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.productDetailsOf
import java.util.Currency
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import pdb.app.network.Result
import retrofit2.http.GET
import unnamed.callApi
import unnamed.handleError

object PlayBillingStub {
    interface StoreApi {
        @GET("v1/billing/products")
        suspend fun products(): Result<List<StoreProduct>>
    }

    /** A product as the store knows it: a subscription with its billing period (P1W, P1M, P1Y), or a one-time product. */
    class StoreProduct(val id: String, val title: String, val period: String?, val priceMicros: Long, val currency: String)

    /**
     * Play Billing hands a purchase to a PurchasesUpdatedListener and reads owned ones through
     * queryPurchasesAsync, but here launchBillingFlow returns its purchase at once and this list
     * is read synchronously.
     */
    private val owned = mutableListOf<Purchase>()

    /** The store's details of those of the products that it offers; none while the server lists none to it. */
    suspend fun queryProductDetails(ids: List<String>): List<ProductDetails> {
        val result = callApi(StoreApi::class.java) { it.products() }
        if (result.error.handleError(false)) return emptyList()
        return result.data.filter { it.id in ids }.map { productDetailsOf(detailsJson(it).toString()) }
    }

    /** Every purchase is answered unpaid: a pending purchase, which grants nothing. */
    fun launchBillingFlow(details: ProductDetails): Purchase = purchaseOf(details.productId, PENDING)

    /** The purchases the user owns: only those a test recorded. */
    fun queryPurchases(): List<Purchase> = synchronized(owned) { owned.toList() }

    /** For a test only: records a paid purchase of the product, as the store would after a payment. */
    fun recordPurchase(productId: String) = synchronized(owned) { owned += purchaseOf(productId, PAID) }

    fun clearPurchases() = synchronized(owned) { owned.clear() }

    private const val PAID = 0
    private const val PENDING = 4

    /**
     * The signature is empty, while Play signs each purchase's JSON, so a signature check cannot
     * pass on these purchases.
     */
    private fun purchaseOf(productId: String, state: Int) = Purchase(
        JSONObject()
            .put("orderId", "GPA.${UUID.randomUUID()}")
            .put("packageName", "pdb.app")
            .put("productId", productId)
            .put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", state)
            .put("purchaseToken", UUID.randomUUID().toString())
            .toString(),
        "",
    )

    private fun detailsJson(product: StoreProduct): JSONObject {
        val price = JSONObject()
            .put("priceAmountMicros", product.priceMicros)
            .put("priceCurrencyCode", product.currency)
            .put("formattedPrice", formatted(product))
        val json = JSONObject()
            .put("productId", product.id)
            .put("type", if (product.period == null) "inapp" else "subs")
            .put("title", product.title)
            .put("name", product.title)
            .put("description", product.title)
        return if (product.period == null) {
            json.put("oneTimePurchaseOfferDetails", price)
        } else {
            price.put("billingPeriod", product.period).put("recurrenceMode", 1).put("billingCycleCount", 0)
            json.put("subscriptionOfferDetails", JSONArray().put(
                JSONObject()
                    .put("basePlanId", product.id)
                    .put("offerIdToken", "token-${product.id}")
                    .put("pricingPhases", JSONArray().put(price))
                    .put("offerTags", JSONArray())
            ))
        }
    }

    /**
     * Always two decimals and the US symbol, whereas Play formats the price for the user's locale.
     */
    private fun formatted(product: StoreProduct): String =
        Currency.getInstance(product.currency).getSymbol(Locale.US) + "%.2f".format(Locale.US, product.priceMicros / 1e6)
}
