package pdb.app.repo.user

/** The premium banner's state: expiration is the seconds left of a running premium, else null. */
data class PremiumBannerData(val isProUser: Boolean, val hasOffer: Boolean, val expiration: Long?)
