package pdb.app.network

/** The server's configuration for one user. */
data class UserConfigs(
    val disableSubscriptionOffer: Boolean? = null,
    val openNotifyPopup: OpenNotifyPopup? = null,
)

/** The notification opt-in popup that the server asks for: whether to show it, and its texts and image. */
data class OpenNotifyPopup(val show: Boolean, val title: String?, val desc: String?, val action: String?, val image: PopupImage)

data class PopupImage(val picURL: String?)
