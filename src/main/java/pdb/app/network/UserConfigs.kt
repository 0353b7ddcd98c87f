package pdb.app.network

/** The server's configuration for one user. */
data class UserConfigs(
    val disableSubscriptionOffer: Boolean? = null,
    /** Images for the empty tiles of the IRL photo grid. */
    val irlPlaceholders: List<String>? = null,
    val urlConfig: UrlConfig? = null,
    val irlSettings: IRLSettings? = null,
    val communityConfig: CommunityConfig? = null,
    val chatConfig: ChatConfig? = null,
)

/** Links the server configures, and the gender icons by gender. */
data class UrlConfig(val irlFeatureImageLinkV2: String? = null, val genderIcons: Map<String, String>? = null)

/** Chat settings: how many days an unanswered chat lasts. */
data class ChatConfig(val expiredChannelDuration: Int? = null)

data class IRLSettings(val enabled: Boolean, val visible: Boolean)

/** The community's settings: the key of the tab that opens first (boards, following, latest, else gallery). */
data class CommunityConfig(val defaultTab: String?)
