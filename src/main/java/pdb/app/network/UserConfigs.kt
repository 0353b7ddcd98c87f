package pdb.app.network

/** The server's configuration for one user. */
data class UserConfigs(
    val disableSubscriptionOffer: Boolean? = null,
    val urlConfig: UrlConfig? = null,
    val chatConfig: ChatConfig? = null,
)

/** Links the server configures: the gender icons by gender. */
data class UrlConfig(val genderIcons: Map<String, String>? = null)

/** Chat settings: how many days an unanswered chat lasts. */
data class ChatConfig(val expiredChannelDuration: Int? = null)
