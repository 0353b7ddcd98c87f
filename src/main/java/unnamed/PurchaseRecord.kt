/*
 * Wraps a Billing Library ProductDetails, derives its period and price once at construction from
 * one pricing phase, and formats per-day, monthly and discount figures from them. The period is an
 * ISO 8601 duration string; the per-day math counts a week as 7 days and a month as 30.
 */
package unnamed

import com.android.billingclient.api.ProductDetails
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToInt

/**
 * One plan or offer that can be bought: the store's details ([details]) with the server's label and
 * popular mark. [basePerDay] is the price a day that its discount is against.
 */
data class PurchaseRecord(
    val details: ProductDetails,
    private val label: String?,
    private val popular: Boolean,
    val basePerDay: Double? = null,
) {
    // the recurring price: the last pricing phase of the first offer, or the one-time price
    private val phase = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()
    private val period = phase?.billingPeriod.orEmpty()
    /**
     * Drops the leading P and the unit letter; e.g. P1M gives 1, P3M gives 3 and P1Y gives 1,
     * while an empty or compound period gives 0.
     */
    private val count = period.drop(1).dropLast(1).toIntOrNull() ?: 0

    val id: String get() = details.productId
    val weeks: Int = if (period.endsWith('W')) count else 0
    val months: Int = when {
        period.endsWith('M') -> count
        // A year counts as 12 months, so P1Y gives 12 months and 360 days.
        period.endsWith('Y') -> count * 12
        else -> 0
    }
    /**
     * e.g. 4990000 micros gives 4.99; with neither a phase nor a one-time offer, the price is 0.
     */
    val price: Float = (phase?.priceAmountMicros ?: details.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L) / 1e6f
    val formattedPrice: String = phase?.formattedPrice ?: details.oneTimePurchaseOfferDetails?.formattedPrice.orEmpty()

    fun weeks(): Int = weeks
    fun months(): Int = months
    fun price(): Float = price

    /** 'W', 'M' or 'Y'; ' ' for a one-time product. */
    fun periodUnit(): Char = period.lastOrNull() ?: ' '

    fun currencySymbol(): String? =
        (phase?.priceCurrencyCode ?: details.oneTimePurchaseOfferDetails?.priceCurrencyCode)
            ?.let { Currency.getInstance(it).getSymbol(Locale.getDefault()) }

    private fun days(): Int = if (weeks > 0) weeks * 7 else months * 30

    /**
     * With no period, as for a one-time product, the whole price counts as one day's; e.g. P1M at
     * 9.00 gives 9.00 / 30 = 0.30.
     */
    fun perDay(): Double = if (days() == 0) price.toDouble() else price.toDouble() / days()

    fun pricePerDays(days: Int): String = amount(perDay() * days)

    fun monthlyPrice(): String = amount(perDay() * 30)

    fun dailyPrice(): String = amount(perDay())

    fun priceText(): String = formattedPrice

    /**
     * e.g. perDay 0.30 against basePerDay 0.50 gives (1 - 0.6) * 100 = 40. A price above the base
     * clamps to 0, and a null or non-positive base gives 0.
     */
    fun discountPercent(): Int =
        basePerDay?.takeIf { it > 0 }?.let { ((1 - perDay() / it) * 100).roundToInt().coerceAtLeast(0) } ?: 0

    fun label(): String? = label

    fun isPopular(): Boolean = popular

    private fun amount(value: Double): String = String.format(Locale.US, "%.2f", value)
}
