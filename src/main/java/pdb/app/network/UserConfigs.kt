package pdb.app.network

/** The server's configuration for one user. */
data class UserConfigs(val disableSubscriptionOffer: Boolean? = null)
