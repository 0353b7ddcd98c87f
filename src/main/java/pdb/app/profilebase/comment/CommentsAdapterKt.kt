/*
 * Renders the action bar under a comment and builds the styled author line above it. BottomActions
 * is the entry point: it picks one of three layouts from the state's actionsStyle. The NewActions
 * layout is built from BottomActionsNew, VoteUp and TextIcon, and adds a long-press popup for
 * choosing between a helpful and a not-helpful vote. BaselineBottomActions draws a compact
 * read-only summary whose parts are separated by Dot. The SpannableStringBuilder extensions append
 * the name, labels, badges and reply target as spans that open routes or show images inline, and
 * they share appendAiLabel, appendOpBadge and appendRoleBadges.
 */
package pdb.app.profilebase.comment

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Popup
import androidx.core.net.toUri
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlinx.coroutines.delay
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showText
import pdb.app.base.ui.popup.ActionPopup
import pdb.app.base.ui.popup.ActionPopupMenu
import pdb.app.base.ui.spans.UserRouterSpan
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.common.R as CommonR
import pdb.app.common.UserContext
import pdb.app.profilebase.widgets.SummaryReplyView
import pdb.app.repo.user.UserItem
import pdb.app.wording.R as WordingR
import unnamed.ActionsStyle
import unnamed.BadgeSizeSpan
import unnamed.CommentState
import unnamed.DrawableImageSpan
import unnamed.LocalAppColors
import unnamed.PbdGreenUser
import unnamed.TimeFormatter
import unnamed.UrlImageSpan
import unnamed.clickableItem
import unnamed.dp2px
import unnamed.dp2pxFloat
import unnamed.dp2pxInt
import unnamed.formatCount
import unnamed.formatVoteCount
import unnamed.getColorCompat
import unnamed.sp2px

/**
 * Draws the full interactive row: the vote control, the comment count, then the award, save and
 * share actions. Every tap is passed back through the callbacks, so the caller owns all state
 * changes. The icon and tint of each action come from the matching flag in state, for example
 * isCommented switches to the filled comment icon and the accent color.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BottomActionsNew(
    modifier: Modifier,
    state: CommentState,
    onVoteClick: () -> Unit,
    onVotePress: () -> Unit,
    onCommentClick: () -> Unit,
    onAwardClick: () -> Unit,
    onSaveClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    Row(modifier = modifier) {
        // A plain tap and a long press on the vote control are handled separately. BottomActions
        // turns the long press into the vote-choice popup.
        VoteUp(
            modifier = Modifier
                .padding(end = 12.dp)
                .combinedClickable(
                    onLongClick = onVotePress,
                    onClick = onVoteClick
                ),
            state = state
        )
        // clickableItem is applied before the padding, so the padded area around the icon is also
        // tappable.
        TextIcon(
            modifier = Modifier
                .clickableItem(onCommentClick)
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
            if (state.isCommented) R.drawable.icon_comment_thin_fill else R.drawable.ic_comment_thin,
            text = state.commentCount.formatCount(true),
            tint = if (state.isCommented) LocalAppColors.current.accent else LocalAppColors.current.contentSecondary
        )
        // If the comment has no content actions, the row stops after the vote and comment
        // controls, and award, save and share are not drawn.
        if (!state.hasContentActions) return@Row
        TextIcon(
            modifier = Modifier
                .clickableItem(onAwardClick)
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
            if (state.isAwarded) R.drawable.ic_gift_fill else R.drawable.ic_gift_thin,
            text = state.awardCount.formatCount(true),
            tint = if (state.isAwarded) LocalAppColors.current.accent else LocalAppColors.current.contentSecondary
        )
        // A 44x40 dp box with 12 dp horizontal and 10 dp vertical padding leaves a 20x20 dp glyph,
        // the same size as the TextIcon icons. When the comment is saved the color filter is null,
        // so the saved drawable keeps its own colors instead of the secondary tint.
        Image(
            painter = painterResource(
                id = if (state.isSaved) R.drawable.ic_saved else R.drawable.ic_save_thin
            ),
            contentDescription = null,
            modifier = Modifier
                .size(44.dp, 40.dp)
                .clickableItem(onSaveClick)
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                .align(Alignment.CenterVertically),
            contentScale = ContentScale.FillBounds,
            colorFilter = if (state.isSaved) null else ColorFilter.tint(LocalAppColors.current.contentSecondary)
        )
        // The share icon is always tinted secondary because it has no on/off state.
        Image(
            painter = painterResource(id = R.drawable.ic_share_thin),
            contentDescription = null,
            modifier = Modifier
                .size(44.dp, 40.dp)
                .clickableItem(onShareClick)
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                .align(Alignment.CenterVertically),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(LocalAppColors.current.contentSecondary)
        )
    }
}

/**
 * Draws a 3 dp round separator with 8 dp of space on each side. It is a RowScope extension so that
 * it can center itself vertically, which means it can only be called inside a Row.
 */
@Composable
fun RowScope.Dot() {
    Spacer(
        Modifier
            .align(Alignment.CenterVertically)
            .padding(horizontal = 8.dp)
            .size(3.dp)
            .background(color = LocalAppColors.current.contentSecondary, shape = CircleShape)
    )
}

/**
 * Draws a 20 dp tinted icon followed by a 12 sp label in the same tint. When the text is empty,
 * only the icon is drawn and the 4 dp gap is left out.
 */
@Composable
fun TextIcon(
    modifier: Modifier = Modifier,
    iconRes: Int,
    text: String,
    tint: Color,
) {
    Row(modifier = modifier) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .align(Alignment.CenterVertically),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(tint)
        )
        if (text.isNotEmpty()) {
            Text(
                text = text,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .align(Alignment.CenterVertically),
                color = tint,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Draws the vote-up icon with the vote count and percentage over it. It can play a short themed
 * video once, when a comment that was not voted before becomes voted up during this composition.
 */
@Composable
fun VoteUp(modifier: Modifier, state: CommentState) {
    // This value is read only on the first composition, with no keys. A comment that was already
    // voted up, or whose animation already played, never shows the video afterwards, even when
    // isVotedUp changes later.
    val votePressed = remember {
        state.isVotedUp || state.isVoteAnimationPlayed
    }
    // Becomes true while the one-second animation window is open. The timer below sets it, and
    // disposal of the video resets it.
    var showVoteUpVideo by remember {
        mutableStateOf(false)
    }

    // Shows the vote animation for a moment once the comment becomes voted up
    if (!votePressed) {
        // Keyed on isVotedUp, so the effect restarts whenever the vote flips. A flip to true opens
        // the window and it closes 1000 ms later. On first composition with isVotedUp false, it
        // only waits and sets the value that is already false.
        LaunchedEffect(state.isVotedUp) {
            if (!showVoteUpVideo && state.isVotedUp) {
                showVoteUpVideo = true
            }
            delay(1000)
            showVoteUpVideo = false
        }
    }

    Box(modifier = modifier) {
        Box(modifier = Modifier) {
            // Down-vote wins over up-vote. If both flags were set, the filled down icon is shown.
            if (state.isVotedDown) {
                Image(
                    painter = painterResource(id = R.drawable.ic_vote_down_fill),
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .padding(10.dp)
                        .align(Alignment.Center),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(LocalAppColors.current.accent)
                )
            } else if (state.isVotedUp) {
                // The video branch runs only inside the open window and only if the comment was
                // unvoted when first composed. In every other case the static filled icon below is
                // drawn.
                if (showVoteUpVideo && !votePressed) {
                    val context = LocalContext.current
                    val isDarkTheme = isSystemInDarkTheme()

                    // Starts at 0 so the VideoView stays invisible until its first video frame
                    // renders, which avoids showing an empty surface.
                    val alpha = remember {
                        mutableFloatStateOf(0f)
                    }

                    // Create VideoView once
                    val videoView = remember {
                        // The theme and context are captured once when the view is created. A
                        // theme change while the video is playing does not swap the clip.
                        VideoView(context).apply {
                            val videoUri =
                                "android.resource://${context.packageName}/${
                                    if (isDarkTheme) {
                                        R.raw.dark_vote
                                    } else {
                                        R.raw.light_vote
                                    }
                                }".toUri()
                            // The prepared MediaPlayer reports when rendering starts, and that
                            // event reveals the view. Returning false from the info listener
                            // leaves the event unmarked as handled.
                            setOnPreparedListener { player ->
                                player?.setOnInfoListener { _, what, _ ->
                                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                        alpha.floatValue = 1f
                                    }
                                    false
                                }
                            }
                            // Any failure in setting the URI or starting playback is swallowed.
                            // The alpha then stays at 0 for the rest of the window, after which
                            // the static icon returns.
                            runCatching {
                                setVideoURI(videoUri)
                                // AUDIOFOCUS_NONE lets the clip play without requesting audio
                                // focus, so audio from other apps is not interrupted.
                                setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                                start()
                            }
                        }
                    }

                    Box {
                        AndroidView(
                            factory = { videoView },
                            modifier = Modifier
                                .alpha(alpha.floatValue)
                                .size(40.dp)
                        )
                    }

                    // Runs when this branch leaves composition, either because the window closed
                    // or because the vote state changed. It stops playback and makes sure the
                    // window flag is cleared.
                    DisposableEffect(Unit) {
                        onDispose {
                            videoView.stopPlayback()
                            showVoteUpVideo = false
                        }
                    }
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.ic_vote_up_fill),
                        contentDescription = null,
                        modifier = Modifier
                            .size(40.dp)
                            .padding(10.dp)
                            .align(Alignment.Center),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(LocalAppColors.current.accent)
                    )
                }
            } else {
                Image(
                    painter = painterResource(id = R.drawable.ic_vote_thin),
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .padding(10.dp)
                        .align(Alignment.Center),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(LocalAppColors.current.contentSecondary)
                )
            }
        }

        // When there are down votes, the text is the up count plus the share of up votes,
        // truncated to a whole number. For example, 2 up and 1 down gives 2/3 = 0.666, which
        // becomes 66%. The percentage is computed only when downVoteCount is above 0, so the
        // divisor is never 0 for non-negative counts. Without down votes, only formatCount is
        // shown.
        val text = remember(state.upVoteCount, state.downVoteCount) {
            if (state.downVoteCount > 0) {
                val upProgress = state.upVoteCount / (state.downVoteCount + state.upVoteCount).toFloat()

                state.upVoteCount.formatVoteCount() + "(${(upProgress * 100).toInt()}%)"
            } else {
                state.upVoteCount.formatCount(true)
            }
        }
        if (text.isNotEmpty()) {
            val textColor = if (state.isVotedUp) {
                LocalAppColors.current.accent
            } else {
                LocalAppColors.current.contentSecondary
            }
            // The text starts 36 dp into the same Box. The icon's 40 dp box with 10 dp padding
            // puts the glyph between 10 and 30 dp, so the text sits just past the glyph.
            Text(
                text = text,
                modifier = Modifier
                    .padding(start = 36.dp)
                    .align(Alignment.CenterStart),
                color = textColor,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Chooses the comment footer from state.actionsStyle. NewActions is the interactive row with a
 * long-press vote popup, Baseline is a read-only summary, and Timestamp shows only the creation
 * time.
 */
@Composable
fun BottomActions(
    state: CommentState,
    onVoteUpClick: () -> Unit,
    onVoteDownClick: () -> Unit,
    onCommentClick: () -> Unit,
    onAwardClick: () -> Unit,
    onSaveClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    when (state.actionsStyle) {
        ActionsStyle.NewActions -> {
            // popupState controls whether the vote popup is shown. offset holds the row's latest
            // position in root coordinates and is used to place that popup.
            var popupState by remember {
                mutableStateOf(false)
            }
            var offset by remember { mutableStateOf(Offset.Zero) }

            Box(
                modifier = Modifier.onGloballyPositioned {
                    // This runs again after every layout pass, so the popup follows the row if it
                    // moves, for example while the list scrolls.
                    offset = it.localToRoot(Offset.Zero)
                }
            ) {
                BottomActionsNew(
                    modifier = Modifier.padding(top = 6.dp),
                    state = state,
                    onVoteClick = {
                        if (state.isVotedDown) {
                            onVoteDownClick()
                        } else {
                            onVoteUpClick()
                        }
                    },
                    onVotePress = {
                        popupState = true
                    },
                    onCommentClick = onCommentClick,
                    onAwardClick = onAwardClick,
                    onSaveClick = onSaveClick,
                    onShareClick = onShareClick,
                )
            }

            if (popupState) {
                val context = LocalContext.current

                // The popup is placed at the row's left edge and 112 dp above the row's top.
                Popup(
                    offset = IntOffset(
                        x = offset.x.toInt(),
                        y = offset.y.toInt() - 112.dp2px()
                    ),
                    onDismissRequest = {
                        popupState = false
                    }
                ) {
                    // The two items differ only in their id, text, icon and colors. Only the first
                    // item passes an extra spacing value of 8 dp. The ids are matched in the
                    // selection handler below.
                    val items = listOf(
                        ActionPopup.Item(
                            CommonR.id.ivVote,
                            context.getString(WordingR.string.vote_helpful_menu_text),
                            R.drawable.ic_vote_up_24,
                            context.getColorCompat(R.color.gray_01),
                            8.dp2pxInt(context)
                        ),
                        ActionPopup.Item(
                            CommonR.id.ivDownVote,
                            context.getString(WordingR.string.vote_not_helpful_menu_text),
                            R.drawable.ic_vote_down_24,
                            context.getColorCompat(R.color.sematic_error),
                            textColor = context.getColorCompat(R.color.gray_03)
                        )
                    )

                    // Each handled choice closes the popup before it calls the vote callback. An
                    // item id that matches neither branch does nothing and leaves the popup open.
                    ActionPopupMenu(items) { item ->
                        when (item.id) {
                            CommonR.id.ivVote -> {
                                popupState = false
                                onVoteUpClick()
                            }

                            CommonR.id.ivDownVote -> {
                                popupState = false
                                onVoteDownClick()
                            }
                        }
                    }
                }
            }
        }

        ActionsStyle.Baseline -> {
            BaselineBottomActions(
                Modifier.padding(top = 16.dp),
                state
            )
        }

        ActionsStyle.Timestamp -> {
            // A createdAt of 0 or below means there is no time to show, so nothing is drawn in
            // this style.
            if (state.createdAt > 0L) {
                val context = LocalContext.current
                // The formatted time is computed again only when createdAt or isEdited changes. An
                // edited comment gets the edited suffix string added to the formatted time.
                val text = remember(state.createdAt, state.isEdited) {
                    if (state.isEdited) {
                        TimeFormatter.formatTime(context, state.createdAt) + context.getString(WordingR.string.edited_with_brace)
                    } else {
                        TimeFormatter.formatTime(context, state.createdAt)
                    }
                }

                Text(
                    text = text,
                    modifier = Modifier.padding(top = 16.dp),
                    color = LocalAppColors.current.contentTertiary,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Draws an inline summary of votes, comments, awards and time, and shows each part only when its
 * value is positive. Each count part is followed by a Dot. The time comes last and has no Dot, so
 * the row can end with a trailing separator when the time is missing.
 */
@Composable
fun BaselineBottomActions(
    modifier: Modifier,
    state: CommentState
) {
    Row(modifier = modifier) {
        // The vote part depends only on upVoteCount. A comment with down votes but no up votes
        // shows no vote part at all.
        if (state.upVoteCount > 0) {
            // The icon switches to the filled down icon when the comment is voted down. Its tint
            // is tertiary for down, accent for up, and none when there is no vote, so the 12 dp
            // drawable keeps its own colors.
            Image(
                painter = painterResource(id = if (state.isVotedDown) R.drawable.ic_vote_down_fill else R.drawable.ic_vote_12),
                contentDescription = null,
                modifier = Modifier
                    .size(12.dp)
                    .align(Alignment.CenterVertically),
                contentScale = ContentScale.FillBounds,
                colorFilter = when {
                    state.isVotedDown -> ColorFilter.tint(LocalAppColors.current.contentTertiary)
                    state.isVotedUp -> ColorFilter.tint(LocalAppColors.current.accent)
                    else -> null
                }
            )
            // This is the same up-count and percentage formula as in VoteUp. For example, 3 up and
            // 1 down gives 3/4, which shows as 75%.
            val text = remember(state.upVoteCount, state.downVoteCount) {
                if (state.downVoteCount > 0) {
                    val upProgress = state.upVoteCount / (state.downVoteCount + state.upVoteCount).toFloat()

                    state.upVoteCount.formatVoteCount() + "(${(upProgress * 100).toInt()}%)"
                } else {
                    state.upVoteCount.formatCount(true)
                }
            }
            Text(
                text = text,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .align(Alignment.CenterVertically),
                color = if (state.isVotedUp) {
                    LocalAppColors.current.accent
                } else {
                    LocalAppColors.current.contentTertiary
                },
                fontSize = 12.sp
            )

            Dot()
        }
        // The comment and award parts follow the same pattern: a 12 dp icon and a 12 sp count,
        // both in accent when the user has acted and in tertiary otherwise.
        if (state.commentCount > 0) {
            Image(
                painter = painterResource(id = R.drawable.ic_comment_12),
                contentDescription = null,
                modifier = Modifier
                    .size(12.dp)
                    .align(Alignment.CenterVertically),
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(if (state.isCommented) LocalAppColors.current.accent else LocalAppColors.current.contentTertiary)
            )
            Text(
                text = state.commentCount.formatCount(true),
                modifier = Modifier
                    .padding(start = 4.dp)
                    .align(Alignment.CenterVertically),
                color = if (state.isCommented) LocalAppColors.current.accent else LocalAppColors.current.contentTertiary,
                fontSize = 12.sp
            )

            Dot()
        }
        if (state.awardCount > 0) {
            Image(
                painter = painterResource(id = R.drawable.ic_award_filled),
                contentDescription = null,
                modifier = Modifier
                    .size(12.dp)
                    .align(Alignment.CenterVertically),
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(if (state.isAwarded) LocalAppColors.current.accent else LocalAppColors.current.contentTertiary)
            )
            Text(
                text = state.awardCount.formatCount(true),
                modifier = Modifier
                    .padding(start = 4.dp)
                    .align(Alignment.CenterVertically),
                color = if (state.isAwarded) LocalAppColors.current.accent else LocalAppColors.current.contentTertiary,
                fontSize = 12.sp
            )

            Dot()
        }
        // This matches the Timestamp style, except that the text is drawn inline with 4 dp of
        // start padding instead of below.
        if (state.createdAt > 0L) {
            val context = LocalContext.current
            val text = remember(state.createdAt, state.isEdited) {
                if (state.isEdited) {
                    TimeFormatter.formatTime(context, state.createdAt) + context.getString(WordingR.string.edited_with_brace)
                } else {
                    TimeFormatter.formatTime(context, state.createdAt)
                }
            }

            Text(
                text = text,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .align(Alignment.CenterVertically),
                color = LocalAppColors.current.contentTertiary,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Adds an inline AI label as " [image] ". The image replaces a single space character, and the
 * spaces on either side keep it apart from the text around it. The drawable's bounds are set to
 * 16x12 dp before it is passed to the span.
 */
fun SpannableStringBuilder.appendAiLabel(context: Context) {
    append(" ")
    val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_ai_label)
        ?.apply {
            setBounds(0, 0, 16.dp2px(), 12.dp2px())
        }
    val span = DrawableImageSpan(context, R.drawable.ic_ai_label, drawable = drawable)
    val start = length
    append(" ")
    // INCLUSIVE_EXCLUSIVE means the span does not grow when text is appended at its end, so the
    // next space and any later badges stay outside it. This same pattern is used for every span in
    // this file.
    setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    append(" ")
}

/**
 * Adds a premium wing badge and a moderator badge, each only if the user's role badges contain the
 * matching type ("proUser" and "mod"). A null badge list counts as having neither. Each badge
 * takes one space character placed after a separating space.
 */
private fun appendRoleBadges(builder: SpannableStringBuilder, textView: TextView, context: Context, user: UserItem) {
    val size = 16.dp2pxFloat(context)
    // One size span instance is built here and attached to each badge added below, instead of
    // building a new one for each badge.
    val sizeSpan = BadgeSizeSpan(size, size)

    val hasPremium = user.roleBadges()
        ?.any { it.type == "proUser" }
        ?: false

    val hasModerator = user.roleBadges()
        ?.any { it.type == "mod" }
        ?: false

    if (hasPremium) {
        builder.append(" ")
        // The premium badge image is the configured URL when it can be read and is not null.
        // Otherwise it is the bundled wing drawable. UrlImageSpan receives either one as Any.
        val badgeSource: Any = runCatching {
            UserContext.instance().userConfigs.value.urlConfig?.premiumBadgeActive
        }.getOrNull() ?: R.drawable.ic_flag_wings_with_bg
        val spans = arrayOf(
            UrlImageSpan(textView, badgeSource, 16.dp2px(), 16.dp2px()),
            RouterURLSpan("", {
                if (UserContext.isPremium) {
                    AppToast.showText(context.getString(WordingR.string.premium_wing_unlocked))
                } else {
                    Router.tryRoute("pdb:///get_premium/0")
                    val analytics = Firebase.analytics
                    val bundle = Bundle().apply {
                        putString("from", "wing_icon")
                    }
                    analytics.logEvent("getPremiumShow", bundle)
                }
            }),
            sizeSpan
        )
        val start = builder.length
        builder.append(" ")
        // The image, click and size spans all cover the same single character, so that character
        // is drawn as a tappable, fixed-size badge.
        for (span in spans) {
            builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    if (hasModerator) {
        builder.append(" ")
        val spans = arrayOf(
            DrawableImageSpan(context, R.drawable.ic_flag_captain_with_bg),
            sizeSpan
        )
        val start = builder.length
        builder.append(" ")
        for (span in spans) {
            builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
}

/**
 * Adds a small "OP" tag only when postUserId is non-empty and equal to userId. A null or empty
 * post author adds nothing, not even the spaces around the tag.
 */
fun SpannableStringBuilder.appendOpBadge(context: Context, userId: String, postUserId: String?) {
    if (!postUserId.isNullOrEmpty() && postUserId == userId) {
        append(" ")

        // The arguments are passed in the order TagSpan defines: two colors, two pixel paddings,
        // an 8 sp text size and a 24 dp width. The tag text itself is the literal "OP" appended
        // below.
        val span = SummaryReplyView.TagSpan(
            context.getColorCompat(R.color.gray_06),
            context.getColorCompat(R.color.gray_02),
            3.dp2pxInt(context),
            1.dp2pxInt(context),
            8f.sp2px(context),
            24.dp2pxFloat(context)
        )
        val start = length
        append("OP")
        setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        append(" ")
    }
}

/**
 * Builds the author line in a fixed order: the name, the AI label if showAiLabel is true, the OP
 * tag, the flair image, and the role badges. If there is a reply target, it then adds an arrow,
 * the target's name, its AI label, OP tag and badges. The targetView is passed so that URL image
 * spans can load into the same TextView.
 */
fun SpannableStringBuilder.appendUserName(
    context: Context,
    userId: String,
    username: String,
    postUserId: String?,
    replyUserId: String?,
    replyUserName: String?,
    user: UserItem?,
    replyUser: UserItem?,
    showAiLabel: Boolean?,
    authorFlair: String?,
    targetView: TextView
) {
    // Name color priority: a PbdGreenUser gets green, then a pro user gets orange, then everyone
    // else gets gray. A null user gets gray because the safe call does not return true.
    val isUserPbdGreen = user is PbdGreenUser
    val userSpan = UserRouterSpan(
        userId,
        context.getColorCompat(if (isUserPbdGreen) R.color.pbdgreen_05 else if (user?.isProUser() == true) R.color.orange_premium else R.color.gray_02),
        isUserPbdGreen
    )
    val start = length
    append(username)
    setSpan(userSpan, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

    if (showAiLabel == true) {
        appendAiLabel(context)
    }

    appendOpBadge(context, userId, postUserId)

    // The flair string is used as the image source for a 16x16 dp image span. A null flair adds
    // nothing.
    if (authorFlair != null) {
        append(" ")
        val flairSpan = UrlImageSpan(targetView, authorFlair, 16.dp2px(), 16.dp2px())
        val flairStart = length
        append(" ")
        setSpan(flairSpan, flairStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        append(" ")
    }

    // Role badges need the user's badge list, so they are skipped when the user object is null.
    // The name and OP tag above are still added.
    if (user != null) {
        appendRoleBadges(this, targetView, context, user)
    }

    // The reply part is added only when both the reply id and the reply name are non-empty. The id
    // is used by the route span and the name is the visible text.
    if (!replyUserId.isNullOrEmpty() && !replyUserName.isNullOrEmpty()) {
        append(" ")
        val arrowSpan = DrawableImageSpan(context, R.drawable.ic_indicator_arrow_right)
        val arrowStart = length
        append(" ")
        setSpan(arrowSpan, arrowStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        append(" ")

        val replyIsUserPbdGreen = replyUser is PbdGreenUser
        val replySpan = UserRouterSpan(
            replyUserId,
            context.getColorCompat(if (replyIsUserPbdGreen) R.color.pbdgreen_05 else if (replyUser?.isProUser() == true) R.color.orange_premium else R.color.gray_02),
            replyIsUserPbdGreen
        )
        val replyStart = length
        append(replyUserName)
        setSpan(replySpan, replyStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // For the reply target, the AI label depends on the user type and not on showAiLabel,
        // unlike the author's label above.
        if (replyIsUserPbdGreen) {
            appendAiLabel(context)
        }

        // The OP check is run again for the reply target, so replying to the post author shows the
        // OP tag after their name too.
        appendOpBadge(context, replyUserId, postUserId)
        if (replyUser != null) {
            appendRoleBadges(this, targetView, context, replyUser)
        }
    }
}
