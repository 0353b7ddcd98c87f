/*
 * Renders one chat message row in Jetpack Compose. MessageContainer picks the layout by direction.
 * Incoming messages get a tappable avatar, an optional name-and-badge header and the content;
 * outgoing messages are right-aligned with a sync-status marker. Both paths end in
 * MessageContainerContent, which builds a reply or reference preview, a background colour and a
 * bubble shape, then calls MessageContent and draws any reactions below. MessageContent chooses
 * the body renderer from msg.contentType. MessageContainerContentWithTranslate sits between the
 * incoming row and the content and can add a translate button beside the bubble. Callbacks are
 * passed down unchanged, so parents handle every tap, long press and translate request.
 */
package unnamed

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.getstream.chat.android.models.SyncStatus
import pdb.app.base.R
import pdb.app.common.UserContext
import pdb.app.wording.R.string

/**
 * The whole row width receives gestures, not just the bubble. translateState is a lambda, so the
 * loading state is only read by the composable that needs it, deep in the translate branch.
 */
@Composable
internal fun MessageContainer(
    msg: MessageState,
    translateState: () -> ListState,
    showTranslate: Boolean,
    translationIndex: Int,
    onLongPress: (Offset) -> Unit,
    onDoubleTap: () -> Unit,
    onAvatarClick: () -> Unit,
    onTap: () -> Unit,
    onRequestTranslate: () -> Unit,
    onAwardThank: () -> Unit,
    onReferContentClick: () -> Unit
) {
    // Incoming and outgoing messages use different containers. Incoming uses a Row so the avatar
    // and the content sit side by side. Outgoing uses a Box so status markers can overlay the
    // bubble's bottom-end corner.
    if (!msg.isOutgoing) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(msg.message.id) {
                    // The detector is keyed on the message id, so it restarts when the row is
                    // reused for a different message. Because onDoubleTap is set,
                    // detectTapGestures waits for the double-tap timeout before it reports a
                    // single tap, so onTap fires slightly late.
                    detectTapGestures(
                        onDoubleTap = { onDoubleTap() },
                        onLongPress = { onLongPress(it) },
                        onTap = { onTap() }
                    )
                },
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The avatar is bottom-aligned in the Row, so it lines up with the last line of a tall
            // bubble. When msg.showAvatar is true, the avatar is blurred twice: by the blur
            // modifier at 10.dp and by the image request's BlurConfig transformation. When it is
            // false, neither blur applies.
            AsyncImage(
                data = msg.message.user.image,
                contentDescription = "",
                modifier = ClickModifier.withClick(
                    Modifier
                        .padding(start = 12.dp, bottom = 8.dp)
                        .size(40.dp)
                        .clip(CircleShape)
                        .blur(if (msg.showAvatar) 10.dp else 0.dp)
                        .align(Alignment.Bottom)
                ) {
                    onAvatarClick()
                },
                requestBuilder = {
                    if (msg.showAvatar) {
                        // The request-level blur is added only in the same case as the modifier
                        // blur. A non-blurred avatar therefore loads with no extra transformation.
                        blurCompat {
                            addTransformation(
                                BlurConfig(
                                    radiusDp = 3f,
                                    samplingDp = 6f
                                )
                            )
                        }
                    }
                },
            )
            // With showBadge the content is stacked under a header with the username and badges.
            // Without it, the content follows the avatar directly, with no header.
            if (msg.showBadge) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    val context = LocalContext.current
                    // mbti and roleName are read on every composition, but they are also keys of
                    // the remember below. The badge list is rebuilt only when the message id, the
                    // MBTI value or the role changes.
                    val mbti = ChatUserUtils.getMbti(msg.message.user)
                    val roleName = msg.roleName
                    renderUsernameNameBadge(
                        modifier = Modifier
                            .padding(start = 12.dp, bottom = 2.dp),
                        id = msg.message.user.id,
                        name = msg.message.user.name,
                        badges = remember(msg.message.id, mbti, roleName) {
                            // Badge order is fixed: the MBTI label first when present, then at
                            // most one role label. For example, a Mod with an MBTI value gets two
                            // badges, the MBTI one first. A user with no MBTI value and no
                            // matching role gets an empty list.
                            buildList {
                                if (mbti != null) {
                                    add(
                                        BadgeLabel(
                                            label = mbti,
                                            textColor = ColorAlpha.packed(context.color(R.color.orange_03)),
                                        )
                                    )
                                }
                                // Roles are compared by their role string. Admin gets a filled
                                // badge with a background colour. Mod gets only a coloured label
                                // with no background. Any other role string adds nothing.
                                if (roleName == UserRole.Admin.role) {
                                    add(
                                        BadgeLabel(
                                            label = context.getString(string.admin),
                                            textColor = ColorAlpha.packed(context.color(R.color.content_bg)),
                                            backgroundColor = ColorAlpha.packed(context.color(R.color.pbdgreen_04)),
                                        )
                                    )
                                } else if (roleName == UserRole.Mod.role) {
                                    add(
                                        BadgeLabel(
                                            label = context.getString(string.chat_group_mod_role),
                                            textColor = ColorAlpha.packed(context.color(R.color.pbdgreen_04)),
                                        )
                                    )
                                } else {
                                    // do nothing
                                }
                            }
                        },
                        style = TextStyle(
                            fontFamily = null,
                            fontWeight = FontWeight(400),
                            fontSize = 12.sp,
                            fontStyle = null,
                            platformStyle = null,
                            letterSpacing = 0.24.sp,
                            color = colorResource(R.color.gray_03),
                            baselineShift = null,
                            lineHeight = 16.8f.sp,
                        ),
                    )
                    // Both branches pass the same arguments. The only difference is whether the
                    // content sits inside the header Column.
                    MessageContainerContentWithTranslate(
                        msg,
                        translateState,
                        showTranslate,
                        translationIndex,
                        onLongPress,
                        onRequestTranslate,
                        onAwardThank,
                        onReferContentClick
                    )
                }
            } else {
                // Without the header, the content goes straight into the Row after the avatar. The
                // translate and width rules still come from MessageContainerContentWithTranslate.
                MessageContainerContentWithTranslate(
                    msg,
                    translateState,
                    showTranslate,
                    translationIndex,
                    onLongPress,
                    onRequestTranslate,
                    onAwardThank,
                    onReferContentClick
                )
            }
        }
    } else {
        // Box children draw in order. The bubble comes first, then the status marker, then the
        // author mini-avatar, so later children draw on top.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(msg.message.id) {
                    detectTapGestures(
                        onDoubleTap = { onDoubleTap() },
                        onLongPress = { onLongPress(it) },
                        onTap = { onTap() }
                    )
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The bubble is pinned to TopEnd and limited to a fixed fraction of the row width. The
            // end padding keeps it clear of the status markers at BottomEnd.
            MessageContainerContent(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .fillMaxWidth(0.76175547f)
                    .padding(end = 12.dp, bottom = 8.dp),
                msg,
                onLongPress,
                onAwardThank,
                onReferContentClick
            )
            // Only three sync states draw a marker. AWAITING_ATTACHMENTS and IN_PROGRESS show a
            // spinner, and FAILED_PERMANENTLY shows an error icon. Every other status draws
            // nothing here.
            when (msg.syncStatus) {
                SyncStatus.AWAITING_ATTACHMENTS,
                SyncStatus.IN_PROGRESS -> {
                    // The spinner uses the same BottomEnd alignment, padding and offset as the
                    // error icon and the author avatar below. All three therefore occupy the same
                    // small spot.
                    ViewBridge.loadingView(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 8.dp)
                            .offset(y = (-4).dp),
                        color = colorResource(R.color.gray_02),
                        sizeDp = 12,
                    )
                }
                // The error drawable is drawn at its intrinsic size, with no size modifier, unlike
                // the 12.dp spinner and the 12.dp avatar.
                SyncStatus.FAILED_PERMANENTLY -> {
                    Image(
                        painter = painterResource(R.drawable.ic_chat_error),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 8.dp)
                            .offset(y = (-4).dp)
                    )
                }
                else -> {

                }
            }
            // When msg.author is non-null, its 12.dp avatar is composed after the status marker at
            // the same position. It draws over any spinner or error icon shown there. A grey
            // placeholder fills the circle until the image loads.
            msg.author?.let { user ->
                AsyncImage(
                    data = user.image,
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 8.dp)
                        .offset(y = (-4).dp)
                        .size(12.dp)
                        .clip(CircleShape),
                    placeholder = ColorPainter(colorResource(R.color.gray_06)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * Shared body for both directions. It computes the preview, the colour and the shape once per
 * relevant key change, then stacks the bubble and the reaction row in a Column. The caller's
 * modifier sets the width.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MessageContainerContent(
    modifier: Modifier = Modifier,
    msg: MessageState,
    onLongPress: (Offset) -> Unit,
    onAwardThank: () -> Unit,
    onReferContentClick: () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val context = LocalContext.current
        // The preview comes from the first source that applies. A replied-to message comes first.
        // Next is the first media attachment's extra data. Last is a message whose referType is
        // normalRefer. If none applies, the result is null and no preview row is drawn.
        val referPreview = remember(msg.message.id, msg.message.replyTo?.id) {
            val reply = msg.message.replyTo
            if (reply != null) {
                val firstAttachment = reply.attachments.firstOrNull()
                // In a reply preview, only the first attachment's image is used. The author name
                // is dropped when msg.showAvatar is true. An image reply shows a fixed string
                // instead of its text.
                ReferPreview(
                    image = firstAttachment?.imageUrl,
                    title = reply.user.name.takeIf { !msg.showAvatar },
                    content = if (MessageUtils.isImageReply(reply)) "\uD83D\uDCF7" else reply.text
                )
            } else {
                // Media references carry their data in the attachment's extraData map. A missing
                // key or a value that is not a String becomes null through the safe cast.
                val firstMedia =
                    msg.message.attachments.firstOrNull { MessageUtils.isMediaAttachment(it) }
                if (firstMedia != null) {
                    // Each field of the preview can be null on its own. MessageContent then skips
                    // just that part of the row.
                    val image = firstMedia.extraData["planeImageUrl"] as? String
                    val title =
                        (firstMedia.extraData["fromUsername"] as? String).takeIf { !msg.showAvatar }
                    val content = firstMedia.extraData["content"] as? String
                    ReferPreview(
                        image = image,
                        title = title,
                        content = content
                    )
                } else {
                    // This is the last fallback. It reads the title and content from the message's
                    // own extraData and has no image.
                    if (MessageUtils.referType(msg.message) == "normalRefer") {
                        val title =
                            msg.message.extraData["normalReferTitle"] as? String
                        val content =
                            msg.message.extraData["normalReferContent"] as? String
                        ReferPreview(
                            image = null,
                            title = title,
                            content = content
                        )
                    } else {
                        null
                    }
                }
            }
        }
        // The corner nearest the sender's side is squared to 4.dp at the bottom. The top corner on
        // that side is also squared unless the message is grouped. For example, an outgoing
        // message that is not grouped has topEnd 4.dp and bottomEnd 4.dp, with the other two
        // corners at 18.dp.
        val bubbleShape =
            remember(msg.isOutgoing, msg.isGrouped) {
                if (msg.isOutgoing) {
                    RoundedCornerShape(
                        topStart = 18.dp,
                        topEnd = if (msg.isGrouped) 18.dp else 4.dp,
                        bottomEnd = 4.dp,
                        bottomStart = 18.dp
                    )
                } else {
                    RoundedCornerShape(
                        topStart = if (msg.isGrouped) 18.dp else 4.dp,
                        topEnd = 18.dp,
                        bottomEnd = 18.dp,
                        bottomStart = 4.dp
                    )
                }
            }
        // The colour is remembered against the inputs it reads, so it is recalculated only when
        // the content type, reply id, preview, attachments or badge count change.
        val backColor = remember(
            msg.contentType,
            msg.message.replyMessageId,
            referPreview,
            msg.message.attachments,
            msg.badgeCount
        ) {
            // In short, a bubble gets a fill only when it would not otherwise be transparent. For
            // example, a text message (type 0) with badgeCount 2 and no preview is transparent.
            // The same message with badgeCount null counts as 0, so it gets content_bg when
            // incoming and bubble when outgoing.
            when (msg.contentType) {
                // card, music and gift messages draw their own background
                2, 4, 5 -> {
                    Color.Transparent
                }
                // An image message with no reply id and no media attachment is transparent. When
                // it has either one, it falls through to the same badge rule as the default
                // branch.
                1 -> {
                    if (msg.message.replyMessageId.isNullOrEmpty()
                        && !msg.message.attachments.any { MessageUtils.isMediaAttachment(it) }
                    ) {
                        Color.Transparent
                    } else {
                        // A null badgeCount is treated as 0, so only a positive count with no
                        // preview removes the fill.
                        if ((msg.badgeCount ?: 0) > 0 && referPreview == null) {
                            Color.Transparent
                        } else {
                            if (msg.isOutgoing) {
                                ColorAlpha.packed(context.color(R.color.bubble))
                            } else {
                                ColorAlpha.packed(context.color(R.color.content_bg))
                            }
                        }
                    }
                }
                else -> {
                    // This repeats the badge rule used for type 1 and applies to every type not
                    // matched above.
                    if ((msg.badgeCount ?: 0) > 0 && referPreview == null) {
                        Color.Transparent
                    } else {
                        if (msg.isOutgoing) {
                            ColorAlpha.packed(context.color(R.color.bubble))
                        } else {
                            ColorAlpha.packed(context.color(R.color.content_bg))
                        }
                    }
                }
            }
        }
        // Only this inner Column gets the background and the shape. The preview row and the body
        // inside it share one bubble, aligned to the sender's side.
        Column(
            modifier = Modifier
                .background(backColor, bubbleShape)
                .align(if (msg.isOutgoing) Alignment.End else Alignment.Start),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            MessageContent(msg, referPreview, onLongPress, onAwardThank, onReferContentClick)
        }
        // A null or empty reactions list draws nothing. Otherwise FlowRow wraps the reaction chips
        // onto new lines when they exceed the bubble column's width.
        msg.reactions?.let { reactions ->
            if (reactions.isNotEmpty()) {
                FlowRow(
                    modifier = Modifier
                        .align(if (msg.isOutgoing) Alignment.End else Alignment.Start)
                        .padding(top = 4.dp)
                ) {
                    reactions.forEach { reaction ->
                        Row(
                            modifier = Modifier
                                .background(colorResource(R.color.content_bg), shape = CircleShape)
                                .padding(2.dp),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each chip draws its items in order. Resource items show an icon;
                            // user items show a cropped circular avatar. Item types other than
                            // these two draw nothing.
                            reaction.items.forEach {
                                when (it) {
                                    is ResourceReaction -> {
                                        // A bundled icon resource takes precedence. iconUrl is
                                        // used only when iconRes is null.
                                        AsyncImage(
                                            data = it.iconRes ?: it.iconUrl,
                                            contentDescription = "",
                                            modifier = Modifier
                                                .size(12.dp),
                                            placeholder = ColorPainter(colorResource(R.color.window_bg)),
                                            contentScale = ContentScale.Inside,
                                        )
                                    }
                                    is UserReaction -> {
                                        AsyncImage(
                                            data = it.user.image,
                                            contentDescription = "",
                                            modifier = Modifier
                                                .size(12.dp)
                                                .clip(CircleShape),
                                            placeholder = ColorPainter(colorResource(R.color.window_bg)),
                                            contentScale = ContentScale.Crop,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps the incoming bubble. In wide layout it caps the bubble width and puts a translate button
 * with a loading spinner beside it. Otherwise it applies the same width fraction as the outgoing
 * side.
 */
@Composable
internal fun MessageContainerContentWithTranslate(
    msg: MessageState,
    translateState: () -> ListState,
    showTranslate: Boolean,
    translationIndex: Int,
    onLongPress: (Offset) -> Unit,
    onRequestTranslate: () -> Unit,
    onAwardThank: () -> Unit,
    onReferContentClick: () -> Unit
) {
    when {
        // BoxWithConstraints is needed here to read the available width before it sets the
        // bubble's maximum width.
        msg.isWideLayout -> {
            BoxWithConstraints(modifier = Modifier.padding(bottom = 8.dp)) {
                // The cap is remembered with no key, so it is computed once from the first
                // constraints seen. For example, a maxWidth of 319.dp gives a cap of 243.dp.
                val maxWidth = remember { this.maxWidth * 243 / 319f }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    MessageContainerContent(
                        modifier = Modifier.widthIn(max =  maxWidth),
                        msg = msg,
                        onLongPress = onLongPress,
                        onAwardThank = onAwardThank,
                        onReferContentClick = onReferContentClick
                    )
                    // The button box is bottom-aligned to the bubble. Its bottom padding grows
                    // from 5.dp to 25.dp when the message has reaction counts, which lifts the
                    // button above the reaction row drawn under the bubble.
                    Box(
                        modifier = Modifier
                            .padding(
                                start = 8.dp,
                                bottom = if (msg.message.reactionCounts.isNotEmpty()) 25.dp else 5.dp,
                            )
                            .align(Alignment.Bottom),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // isActive reflects showTranslate. The label lambda shows translationIndex
                        // as a number.
                        TranslateButton(
                            modifier = ClickModifier
                                .withClick(Modifier) {
                                    onRequestTranslate()
                                }
                                .background(
                                    colorResource(R.color.content_bg),
                                    shape = CircleShape
                                )
                                .padding(6.dp),
                            isActive = showTranslate,
                            label = {
                                translationIndex.toString()
                            }
                        )
                        // translateState is invoked here, so the loading state is read only in
                        // this branch. The spinner is centred over the button and stacked on top
                        // of it while the state is LOADING.
                        if (translateState() == ListState.LOADING) {
                            ViewBridge.loadingView(
                                modifier = Modifier
                                    .align(Alignment.Center),
                                color = colorResource(R.color.gray_01),
                                sizeDp = 16,
                            )
                        }
                    }
                }
            }

        }
        else -> {
            // The narrow layout drops the translate button entirely and gives the bubble the same
            // width fraction used for outgoing messages.
            MessageContainerContent(
                modifier = Modifier
                    .fillMaxWidth(0.76175547f)
                    .padding(bottom = 8.dp),
                msg = msg,
                onLongPress = onLongPress,
                onAwardThank = onAwardThank,
                onReferContentClick = onReferContentClick
            )
        }
    }
}

/**
 * Draws the inside of a bubble. An optional preview row comes first, then a body chosen by
 * contentType. Callers supply the preview already computed by MessageContainerContent.
 */
@Composable
internal fun MessageContent(
    msg: MessageState,
    referPreview: ReferPreview?,
    onLongPress: (Offset) -> Unit,
    onAwardThank: () -> Unit,
    onReferContentClick: () -> Unit
) {

    // The whole preview row is one click target that calls onReferContentClick. The bar, the text
    // column and the thumbnail are laid out left to right with 8.dp gaps.
    referPreview?.let {
        Row(
            modifier = ClickModifier.withClick(Modifier) {
                onReferContentClick()
            }.padding(
                horizontal = 12.dp,
                vertical = 8.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Holds the raw pixel height reported by onSizeChanged. It is converted through
            // pxToDp for the bar. It starts at 0, so the bar is
            // invisible on the first frame and takes the column's height one frame later.
            val columnHeightPx = remember { mutableIntStateOf(0) }
            // The preview colour follows the bubble direction. The title uses it at full opacity,
            // the content text at 60 percent, and the image placeholder at 5 percent.
            val color = if (msg.isOutgoing) {
                colorResource(R.color.solid_white_98)
            } else {
                colorResource(R.color.gray_01)
            }
            // The bar is 2.dp wide, and its height is tied to the measured height of the text
            // column next to it.
            Spacer(
                modifier = Modifier
                    .width(2.dp)
                    .height(pxToDp(columnHeightPx.intValue))
                    .background(color = color, shape = CircleShape)
            )
            // onSizeChanged writes the column's height into the shared state, which resizes the
            // bar on the next frame.
            Column(
                modifier = Modifier
                    .onSizeChanged {
                        columnHeightPx.intValue = it.height
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title and content are each a single ellipsized line, and each is skipped when
                // null. A preview with only an image shows the bar next to an empty column.
                if (it.title != null) {
                    Text(
                        text = it.title,
                        color = color,
                        fontSize = 12.sp,
                        lineHeight = 16.8f.sp,
                        letterSpacing = 0.24.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                if (it.content != null) {
                    Text(
                        text = it.content,
                        color = color.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        lineHeight = 16.8f.sp,
                        letterSpacing = 0.24.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
            // A 36.dp thumbnail with rounded corners appears only when the preview has an image
            // URL.
            if (it.image != null) {
                AsyncImage(
                    data = it.image,
                    contentDescription = "",
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    placeholder = ColorPainter(color.copy(alpha = 0.05f)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
    // contentType selects the body. 0 is text, 1 is an image, 2 is an attachment card, 3 is voice,
    // 4 is music and 5 is a gift, plus the two large codes for link cards and unknown messages.
    // Any other value draws no body, only the preview row if there is one.
    when (msg.contentType) {
        // plain text
        0 -> {
            // A deleted message shows a localized placeholder string instead of its original text.
            val text = if (MessageUtils.isDeleted(msg.message)) {
                stringResource(string.chat_message_was_deleted)
            } else {
                msg.message.text
            }
            // A title is shown only when hasTitle is true. An explicit msg.title wins, and
            // MessageUtils.defaultTitle supplies one otherwise.
            val title =
                if (msg.hasTitle) {
                    msg.title ?: MessageUtils.defaultTitle(msg.message)
                } else {
                    null
                }
            // The font size comes from the badge count when there is one and from the message
            // itself otherwise. For example, badgeCount null falls through to
            // MessageUtils.fontSizeFor(msg.message).
            val fontSize = (msg.badgeCount?.let { MessageUtils.fontSizeFor(it) }
                ?: MessageUtils.fontSizeFor(msg.message)).sp
            val color = if (msg.isOutgoing) {
                colorResource(R.color.solid_white_98)
            } else {
                colorResource(R.color.gray_02)
            }
            MessageText(
                text = text,
                title = title,
                fontSize = fontSize,
                color = color
            )
        }
        1 -> {
            // ImageMessage receives the whole state, and its background rule is set by the type 1
            // branch of backColor.
            ImageMessage(msg)
        }
        // link card
        2147483637 -> {
            // Missing title and subtitle become empty strings. The cover and link URLs are passed
            // through, even when null.
            val title = MessageUtils.titleOf(msg.message)
            LinkCard(
                title = title.orEmpty(),
                subtitle = MessageUtils.subtitleOf(msg.message).orEmpty(),
                coverUrl = MessageUtils.coverUrlOf(msg.message),
                linkUrl = MessageUtils.linkUrlOf(msg.message),
                showActionBar = !msg.isOutgoing
            )
        }
        // A gift message renders only when award info can be read from the message. The thank
        // button needs both showBadge and a match from UserContext.matchesId on the award type id.
        // The action bar appears when either showBadge or isOutgoing is true.
        5 -> {
            val awardInfo = MessageUtils.awardOf(msg.message)
            if (awardInfo != null) {
                GiftMessage(
                    title = awardInfo.awardType.name,
                    giftName = awardInfo.gift.name,
                    showButton = msg.showBadge && UserContext.matchesId(awardInfo.awardType.id),
                    isOutgoing = msg.isOutgoing,
                    lottie = awardInfo.gift.lottie,
                    img = awardInfo.gift.preview,
                    showActionBar = msg.showBadge || msg.isOutgoing,
                    onClick = onAwardThank
                )
            }
        }
        4 -> {
            // The cover falls back to a bundled music drawable when the albumCover extra is
            // missing. The other fields come straight from the message's extra data.
            MusicMessage(
                id = msg.message.id,
                defaultCover = msg.message.extraData("albumCover") ?: R.drawable.ic_music_with_circle,
                coverUrl = msg.message.extraData("previewURL"),
                title = msg.message.extraData("title"),
                author = msg.message.extraData("artistName"),
                showActionBar = !msg.isOutgoing
            )
        }
        2 -> {
            // The card uses only the first attachment that MessageUtils.isCardAttachment accepts.
            // If none is found, no body is drawn for this type.
            val attachment = msg.message.attachments.firstOrNull {
                MessageUtils.isCardAttachment(it)
            }
            if (attachment != null) {
                AttachmentCard(
                    msg.message.id,
                    attachment.imageUrl,
                    attachment.title,
                    attachment.text,
                    msg.message.text,
                    !msg.isOutgoing,
                )
            }
        }
        3 -> {
            val attachment = msg.message.attachments.firstOrNull {
                MessageUtils.isAudioAttachment(it)
            }
            if (attachment != null) {
                // The audio URL is parsed into a Uri only when present, and a missing duration
                // becomes 0f. Tapping the voice bubble calls onLongPress with Offset.Zero, so it
                // reaches the same handler as a long press, with no touch position.
                VoiceMessage(
                    msg.message.id,
                    msg.isOutgoing,
                    attachment.assetUrl?.let { Uri.parse(it) },
                    MessageUtils.duration(attachment) ?: 0f,
                    onClick = {
                        onLongPress(Offset.Zero)
                    }
                )
            }
        }
        // message type this version cannot display
        2147483646 -> {
            // Unsupported messages show a fixed localized notice at 16.sp. They use the same
            // direction-based colours as plain text, with no title.
            MessageText(
                text = stringResource(string.inbox_unknown_message),
                title = null,
                fontSize = 16.sp,
                color = if (msg.isOutgoing) {
                    colorResource(R.color.solid_white_98)
                } else {
                    colorResource(R.color.gray_02)
                }
            )
        }
        else -> {
        }
    }
}
