package pdb.app.repo.user

/**
 * The premium banner's state: expiration is the seconds left of a running premium, else null; the
 * offer (free days or percent off), the price a day and the unit of the plan's duration.
 */
data class PremiumBannerData(
    val isProUser: Boolean,
    val hasOffer: Boolean,
    val expiration: Long?,
    val expirationThreshold: Long = 0,
    val freeOfferDay: Int? = null,
    val offerOff: Int? = null,
    val priceADay: String? = null,
    val priceDurationUnit: String? = null,
)
