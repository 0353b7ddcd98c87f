/*
 * Models a user's IRL cards for the card strip. CardFields is one card as the server sends it,
 * with its processing state read from the JSON key state. The CardItem types are the strip's
 * entries, and ImageItem and imageUrl read straight through to the wrapped card.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/** One IRL card of a user: its image, its fields (such as "cardBio") and its processing state. */
class CardFields(
    val id: String,
    val image: String?,
    val music: Boolean,
    private val fields: Map<String, String>?,
    @SerializedName("state") val localState: ListState?,
) {
    /**
     * A missing map or key gives an empty string, never null.
     */
    fun getString(key: String): String = fields?.get(key).orEmpty()
}

/** An item of the IRL card strip. */
sealed interface CardItem

class ImageItem(val card: CardFields, val hasCardBio: Boolean) : CardItem {
    val hasImage: Boolean get() = card.image != null
    val hasMusic: Boolean get() = card.music
}

val ImageItem.imageUrl: String? get() = card.image

/** The "add a card" card: [bg] a colour, [ico] a drawable. */
class AddItem(
    val bg: Int?,
    val ico: Int?,
    val showCross: Boolean,
    val showTick: Boolean,
    val showText: Boolean,
    val text: CharSequence?,
) : CardItem

/** The upgrade card, shown to a user without premium. */
class PremiumItem(val upgradeText: CharSequence?) : CardItem

/** A preview of the IRL profile, made from its first card. */
class IrlPreview(val card: CardFields)
