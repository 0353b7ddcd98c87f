/*
 * Part of the server stand-in (ServerStub): the billing area. It lists the products (the plans, group 1,
 * and the offers, group 2, that the app shows and the store stand-in prices), the flash sale that a user
 * without premium is offered, and the premium banner's data. Seeded from BillingSeed.json beside it.
 */
package pdb.app.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.Currency
import java.util.Locale

class BillingEndpoints(private val stub: ServerStub, seedFile: File = File(SEED)) : ServerStub.Endpoints {
    class Product(
        val id: String, val group: Int, val title: String, val period: String?, val priceMicros: Long,
        val currency: String, val label: String?, val popular: Boolean,
    )

    private class Seed(
        val products: List<Product>, val flashSale: JsonObject?, val expirationThreshold: Long,
        val priceDurationUnit: String,
    )

    private val seed = Gson().fromJson(seedFile.readText(), Seed::class.java)

    /** The products the server lists; a test may change them. */
    val products: MutableList<Product> = seed.products.toMutableList()

    /** The flash sale on offer to users without premium, or null for none; a test may change it. */
    var flashSale: JsonObject? = seed.flashSale

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? = when {
        method == "GET" && path == listOf("v1", "billing", "products") -> {
            stub.signedIn(token)
            products
        }
        // a list of none or one: the flash sale on offer
        method == "GET" && path == listOf("v1", "billing", "flash-sale") ->
            listOfNotNull(flashSale.takeIf { !isPro(stub.signedIn(token)) })
        else -> null
    }

    private fun isPro(user: ServerStub.User) = user.premiumUntil > System.currentTimeMillis() / 1000

    /** The premium banner: the premium's seconds left, or the flash sale's offer for a user without premium. */
    fun bannerOf(user: ServerStub.User): Map<String, Any?> {
        val left = user.premiumUntil - System.currentTimeMillis() / 1000
        val sale = flashSale?.takeIf { left <= 0 }
        val freeDay = sale?.getAsJsonArray("offers")?.firstNotNullOfOrNull { it.asJsonObject["freeDay"]?.asInt }
        val weekly = products.firstOrNull { it.group == 1 && it.period == "P1W" }
        return mapOf(
            "isProUser" to (left > 0),
            "hasOffer" to (sale != null),
            "expiration" to left.takeIf { it > 0 },
            "expirationThreshold" to seed.expirationThreshold,
            "freeOfferDay" to freeDay,
            "offerOff" to sale?.get("off")?.asInt,
            "priceADay" to weekly?.let {
                Currency.getInstance(it.currency).getSymbol(Locale.US) + "%.2f".format(Locale.US, it.priceMicros / 7e6)
            },
            "priceDurationUnit" to seed.priceDurationUnit,
        )
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/BillingSeed.json"
    }
}
