package pdb.app.network

/** The server's configuration for one user. */
data class UserConfigs(val disableSubscriptionOffer: Boolean? = null, val communityConfig: CommunityConfig? = null)

/** The community's settings: the key of the tab that opens first (boards, following, latest, else gallery). */
data class CommunityConfig(val defaultTab: String?)
