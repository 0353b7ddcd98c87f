/*
 * Holds the server's per-user configuration as a tree of small data classes. UserConfigs groups
 * the IRL, community, chat, link and popup settings. Every field of UserConfigs, UrlConfig and
 * ChatConfig is nullable with a null default, so a missing section reads as null. Callers must
 * handle that case instead of relying on a built-in fallback.
 */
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
    val openNotifyPopup: OpenNotifyPopup? = null,
)

/** Links the server configures, and the gender icons by gender. */
data class UrlConfig(
    val irlFeatureImageLinkV2: String? = null,
    val genderIcons: Map<String, String>? = null,
    /** The picture of the premium badge (wings) next to a premium user's name. */
    val premiumBadgeActive: String? = null,
)

/** Chat settings: how many days an unanswered chat lasts. */
data class ChatConfig(val expiredChannelDuration: Int? = null)

/**
 * Unlike the other settings, both flags are non-null Booleans, so code reading them never gets
 * null here.
 */
data class IRLSettings(val enabled: Boolean, val visible: Boolean)

/** The community's settings: the key of the tab that opens first (boards, following, latest, else gallery). */
data class CommunityConfig(val defaultTab: String?)

/** The notification opt-in popup that the server asks for: whether to show it, and its texts and image. */
data class OpenNotifyPopup(val show: Boolean, val title: String?, val desc: String?, val action: String?, val image: PopupImage)

/**
 * The popup image's address may be null even when the popup itself is shown.
 */
data class PopupImage(val picURL: String?)
