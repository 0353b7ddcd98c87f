/*
 * Chat message pieces built on Stream chat models and Compose. MessageState and the small data
 * classes describe a bubble. MessageUtils and the Message.extraData extension read the app's
 * fields out of a message's extraData maps; in the extension, an empty top-level value hides the
 * same key inside musicTrack, because only a null falls through before the empty check. The
 * composables render text, images, voice and card kinds, and the cards share the private Card
 * frame. AsyncImage wraps Coil and applies any blur that ImageRequestScope collects.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import io.getstream.chat.android.models.User
import pdb.app.base.R

/** What a message bubble shows. */
data class MessageState(
    val message: Message,
    val isOutgoing: Boolean,
    val showAvatar: Boolean = false,
    val showBadge: Boolean = false,
    val roleName: String? = null,
    val syncStatus: SyncStatus? = null,
    val author: User? = null,
    val isGrouped: Boolean = false,
    val contentType: Int = 0,
    val badgeCount: Int? = null,
    val reactions: List<ReactionGroup>? = null,
    val isWideLayout: Boolean = false,
    val hasTitle: Boolean = false,
    val title: String? = null,
)

/** The preview of the content that a message answers. */
data class ReferPreview(val image: String?, val title: String?, val content: String?)

/** One reaction chip: its icon, then who reacted. */
data class ReactionGroup(val items: List<ReactionItem>)

/**
 * A reaction chip's entry is either an icon, given by resource id or URL, or a user who reacted;
 * because the class is sealed, a when over it needs no else.
 */
sealed class ReactionItem

data class ResourceReaction(val iconRes: Int? = null, val iconUrl: String? = null) : ReactionItem()

data class UserReaction(val user: User) : ReactionItem()

enum class UserRole(val role: String) { Admin("admin"), Mod("mod") }

/** A blur asked of an image request. */
data class BlurConfig(val radiusDp: Float, val samplingDp: Float)

/** What a caller asks of an image request. */
class ImageRequestScope {
    /**
     * Stays null until addTransformation runs, and only the scope itself can set it.
     */
    var blur: BlurConfig? = null
        private set

    /**
     * Runs the block on this same scope, so a blur added inside it lands here.
     */
    fun blurCompat(block: ImageRequestScope.() -> Unit) = block()

    /**
     * A second call replaces the first, so at most one blur is kept.
     */
    fun addTransformation(config: BlurConfig) {
        blur = config
    }
}

/** The app's image: Coil loads [data] (a URL, a file or a resource id). */
@Composable
fun AsyncImage(
    data: Any?,
    contentDescription: String,
    modifier: Modifier = Modifier,
    requestBuilder: (ImageRequestScope.() -> Unit)? = null,
    placeholder: Painter? = null,
    contentScale: ContentScale = ContentScale.Fit,
) {
    // Each composition builds a fresh scope and reads only its blur, so without a builder or an
    // added transformation the image is drawn unblurred.
    val blur = requestBuilder?.let { ImageRequestScope().apply(it).blur }
    // The blur is a Compose modifier over the whole image node, placeholder included, not a
    // transform of the loaded picture; the placeholder also serves as the error image.
    coil.compose.AsyncImage(
        model = data,
        contentDescription = contentDescription,
        modifier = if (blur != null) modifier.blur(blur.radiusDp.dp) else modifier,
        placeholder = placeholder,
        error = placeholder,
        contentScale = contentScale,
    )
}

object ClickModifier {
    /**
     * Clickable goes after the caller's modifier, so any padding in that modifier lies outside the
     * tap area.
     */
    fun withClick(modifier: Modifier, onClick: () -> Unit): Modifier = modifier.clickable(onClick = onClick)
}

object ColorAlpha {
    /** An ARGB colour int as a Compose colour. */
    fun packed(argb: Int): Color = Color(argb)
}

/**
 * Resolves a colour resource to an ARGB int through the context's theme.
 */
fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** A field of the app's own data on a message, also inside its music track. */
fun Message.extraData(key: String): String? =
    (extraData[key] ?: (extraData["musicTrack"] as? Map<*, *>)?.get(key))?.toString()?.takeIf { it.isNotEmpty() }

/**
 * The map lookups here cast with as?, so a missing field, or one of another type, gives null
 * instead of throwing.
 */
object MessageUtils {
    data class AwardType(val id: String, val name: String)

    data class Gift(val name: String, val lottie: String?, val preview: String?)

    data class Award(val awardType: AwardType, val gift: Gift)

    fun isImageReply(message: Message): Boolean = message.isImage()

    /** Attachments that carry a referred content: a paper plane. */
    fun isMediaAttachment(attachment: Attachment): Boolean = attachment.type == "paper_plane"

    fun referType(message: Message): String? = message.extraData["referType"] as? String

    fun isDeleted(message: Message): Boolean = ChatUserUtils.isDeleted(message)

    /**
     * An empty user name gives null rather than an empty string.
     */
    fun defaultTitle(message: Message): String? = message.user.name.takeIf { it.isNotEmpty() }

    /** One to three emoji are drawn larger. */
    fun fontSizeFor(emojiCount: Int): Int = when (emojiCount) {
        // Every other count, including zero and anything from four up, takes the plain 16.
        1 -> 40
        2 -> 32
        3 -> 28
        else -> 16
    }

    fun fontSizeFor(message: Message): Int {
        val parts = TextParser.parse(message.text)
        // The size follows the number of parsed parts only when there is at least one part and all
        // of them are emoji; for example, two emoji parts give 32, while empty text or any
        // non-emoji part gives 16.
        return if (parts.isNotEmpty() && parts.all { it.isEmoji }) fontSizeFor(parts.size) else 16
    }

    /**
     * The four link getters below share this map; a missing map or a field that is not a string
     * gives null.
     */
    private fun link(message: Message): Map<*, *>? = message.extraData["link"] as? Map<*, *>

    fun titleOf(message: Message): String? = link(message)?.get("title") as? String

    fun subtitleOf(message: Message): String? = link(message)?.get("subtitle") as? String

    fun coverUrlOf(message: Message): String? = link(message)?.get("cover") as? String

    fun linkUrlOf(message: Message): String? = link(message)?.get("url") as? String

    fun awardOf(message: Message): Award? {
        // A missing award or gift map gives null. The id and names go through toString, so numbers
        // become text and missing values become empty, while lottie and preview are kept only if
        // they are strings.
        val award = message.extraData["award"] as? Map<*, *> ?: return null
        val gift = award["gift"] as? Map<*, *> ?: return null
        return Award(
            AwardType(award["id"]?.toString().orEmpty(), award["name"]?.toString().orEmpty()),
            Gift(gift["name"]?.toString().orEmpty(), gift["lottie"] as? String, gift["preview"] as? String),
        )
    }

    /** Attachments drawn as a card: anything but images, audio and paper planes. */
    fun isCardAttachment(attachment: Attachment): Boolean =
        attachment.type !in setOf("image", "audio", "paper_plane") && (attachment.title != null || attachment.imageUrl != null)

    fun isAudioAttachment(attachment: Attachment): Boolean = ChatUserUtils.isVoice(attachment)

    /** The length of a voice message in seconds. */
    fun duration(attachment: Attachment): Float? = (attachment.extraData["duration"] as? Number)?.toFloat()
}

/**
 * The label is read on each recomposition; an active button takes the highlight colour, and an
 * inactive one a gray resource.
 */
@Composable
fun TranslateButton(modifier: Modifier, isActive: Boolean, label: () -> String) {
    Text("文A " + label(), modifier, color = colorResource(if (isActive) R.color.pbdgreen_04 else R.color.gray_03), fontSize = 12.sp)
}

@Composable
fun MessageText(text: String, title: String?, fontSize: TextUnit, color: Color) {
    // The optional title sits above the text in bold at 12sp, and the text takes the caller's
    // size.
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        if (title != null) Text(title, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(text, color = color, fontSize = fontSize)
    }
}

@Composable
fun ImageMessage(msg: MessageState) {
    // Takes the first attachment that ChatUserUtils counts as an image and prefers its full URL
    // over the thumbnail; with neither, Coil gets null data.
    val image = msg.message.attachments.firstOrNull { ChatUserUtils.isImage(it) }
    // The width is capped at 240dp, and the image is cropped into 12dp rounded corners.
    AsyncImage(
        data = image?.imageUrl ?: image?.thumbUrl,
        contentDescription = msg.message.text,
        modifier = Modifier.widthIn(max = 240.dp).clip(RoundedCornerShape(12.dp)),
        placeholder = ColorPainter(colorResource(R.color.common_placeholder_color)),
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun Card(showActionBar: Boolean, content: @Composable () -> Unit) {
    // The background comes before the padding, so the rounded gray fill covers the 10dp inset;
    // children stack 4dp apart, with the chevron last when showActionBar is set.
    Column(
        Modifier.background(colorResource(R.color.gray_06), RoundedCornerShape(12.dp)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        content()
        if (showActionBar) Text("›", color = colorResource(R.color.gray_03))
    }
}

@Composable
fun LinkCard(title: String, subtitle: String, coverUrl: String?, linkUrl: String?, showActionBar: Boolean) = Card(showActionBar) {
    // The cover and link lines appear only when given, and the URL is shown as plain text that
    // opens nothing here.
    if (coverUrl != null) AsyncImage(coverUrl, title, Modifier.size(120.dp, 64.dp), contentScale = ContentScale.Crop)
    Text(title, fontWeight = FontWeight.Bold, color = colorResource(R.color.gray_01))
    Text(subtitle, color = colorResource(R.color.gray_03), fontSize = 12.sp)
    if (linkUrl != null) Text(linkUrl, color = colorResource(R.color.pbdgreen_04), fontSize = 12.sp)
}

@Composable
fun GiftMessage(
    title: String,
    giftName: String,
    showButton: Boolean,
    isOutgoing: Boolean,
    lottie: String?,
    img: String?,
    showActionBar: Boolean,
    onClick: () -> Unit,
) = Card(showActionBar) {
    // The preview image is preferred, and the lottie source is used only when there is no preview;
    // either one is handed to Coil as its model.
    AsyncImage(img ?: lottie, giftName, Modifier.size(64.dp))
    Text(title, fontWeight = FontWeight.Bold, color = colorResource(R.color.gray_01))
    Text(giftName, color = colorResource(R.color.gray_03), fontSize = 12.sp)
    // The thank button shows only on received messages, and only when showButton is set.
    if (showButton && !isOutgoing) {
        Text("♥ Thank", Modifier.clickable(onClick = onClick).padding(4.dp), color = colorResource(R.color.pbdgreen_04))
    }
}

@Composable
fun MusicMessage(id: String, defaultCover: Any, coverUrl: String?, title: String?, author: String?, showActionBar: Boolean) =
    Card(showActionBar) {
        // The cover is drawn at 48dp and cropped to 6dp rounded corners; a null title or author
        // shows as empty text.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(defaultCover, title.orEmpty(), Modifier.size(48.dp).clip(RoundedCornerShape(6.dp)), contentScale = ContentScale.Crop)
            Column {
                Text(title.orEmpty(), fontWeight = FontWeight.Bold, color = colorResource(R.color.gray_01))
                Text(author.orEmpty(), color = colorResource(R.color.gray_03), fontSize = 12.sp)
            }
        }
    }

@Composable
fun AttachmentCard(id: String, imageUrl: String?, title: String?, text: String?, messageText: String, showActionBar: Boolean) =
    Card(showActionBar) {
        // Each line appears only when its value is present, and the message text appears only when
        // it is non-empty, in a lighter gray.
        if (imageUrl != null) AsyncImage(imageUrl, title.orEmpty(), Modifier.size(120.dp, 64.dp), contentScale = ContentScale.Crop)
        if (title != null) Text(title, fontWeight = FontWeight.Bold, color = colorResource(R.color.gray_01))
        if (text != null) Text(text, color = colorResource(R.color.gray_03), fontSize = 12.sp)
        if (messageText.isNotEmpty()) Text(messageText, color = colorResource(R.color.gray_02))
    }

@Composable
fun VoiceMessage(id: String, isOutgoing: Boolean, uri: Uri?, duration: Float, onClick: () -> Unit) {
    // Whole seconds are taken by truncation and shown as minutes and two-digit seconds; for
    // example, 75.9 gives 75, shown as "1:15".
    val seconds = duration.toInt()
    Text(
        "▶  %d:%02d".format(seconds / 60, seconds % 60),
        Modifier.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        color = colorResource(if (isOutgoing) R.color.solid_white_98 else R.color.gray_02),
    )
}
