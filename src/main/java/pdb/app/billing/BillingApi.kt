/*
 * Declares the server's billing calls for callApi; each returns a Result, and the store then
 * prices the listed products by id.
 */
package pdb.app.billing

import pdb.app.network.Result
import retrofit2.http.GET

/** The server's billing endpoints. */
interface BillingApi {
    /** The products that the app offers: the plans (group 1), the offers (group 2). */
    @GET("v1/billing/products")
    suspend fun products(): Result<List<BillingProduct>>

    /** The flash sale on offer to the user: none or one. */
    @GET("v1/billing/flash-sale")
    suspend fun flashSale(): Result<List<FlashSaleData>>

    /** The question-token packs of the subconscious screen (store products of group 3) and the default one. */
    @GET("v1/billing/question-tokens")
    suspend fun questionTokens(): Result<QuestionTokenData>
}

/** A product as the server lists it; its price comes from the store. */
class BillingProduct(val id: String, val group: Int, val label: String?, val popular: Boolean)

/**
 * results and defaultProductID may each be null.
 */
class QuestionTokenData(val results: List<QuestionTokenItem>?, val defaultProductID: String?)

/**
 * Holds only the pack's store product id.
 */
class QuestionTokenItem(val id: String)
