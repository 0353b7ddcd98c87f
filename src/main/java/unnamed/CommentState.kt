/*
 * Holds the comment action bar's state and the small helpers that comment views share: a
 * relative-time formatter, a click modifier, dp and sp converters and a count formatter.
 * CommentState is a plain value, so a change is made by copying it and compared by data-class
 * equality. None of the helpers keep state. The count formatter always uses the US locale, so the
 * ".0" it strips is found whatever the device's language.
 */
package unnamed

import android.content.Context
import android.text.format.DateUtils
import android.util.TypedValue
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import java.util.Locale
import pdb.app.repo.user.UserItem

/** How a comment's action bar looks: all the actions, a line of counts, or just the time. */
enum class ActionsStyle { NewActions, Baseline, Timestamp }

/** What a comment's action bar shows. */
data class CommentState(
    val actionsStyle: ActionsStyle = ActionsStyle.NewActions,
    val upVoteCount: Int = 0,
    val downVoteCount: Int = 0,
    val isVotedUp: Boolean = false,
    val isVotedDown: Boolean = false,
    /** The up-vote animation already played for this comment, so it does not play again. */
    val isVoteAnimationPlayed: Boolean = false,
    val commentCount: Int = 0,
    val isCommented: Boolean = false,
    val awardCount: Int = 0,
    val isAwarded: Boolean = false,
    val isSaved: Boolean = false,
    /** The gift, save and share actions show (a post's comment has them). */
    val hasContentActions: Boolean = true,
    val createdAt: Long = 0,
    val isEdited: Boolean = false,
)

/** The app's own AI user, whose name shows in its colour with the AI label. */
class PbdGreenUser(id: String = "", username: String = "", avatar: String? = null) : UserItem(id, username, avatar)

/** Times as lists show them: relative ("5 minutes ago"). */
object TimeFormatter {
    /**
     * Only forwards to formatTime, so both names give the same text.
     */
    fun format(context: Context, timestamp: Long): String = formatTime(context, timestamp)

    /**
     * Measures against the clock at call time, so the text goes stale unless it is formatted
     * again; the minute resolution keeps seconds out of it.
     */
    fun formatTime(context: Context, timestamp: Long): String =
        DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}

/**
 * Compose's clickable with its default indication, so the item shows the standard press feedback.
 */
fun Modifier.clickableItem(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

/** The dp-to-px helpers under the comment files' names. */
fun Int.dp2px(): Int = dpToPx()

fun Int.dp2pxInt(context: Context): Int = dpToPx(context)

/**
 * Converts an already whole-pixel Int, so no fraction survives.
 */
fun Int.dp2pxFloat(context: Context): Float = dpToPx(context).toFloat()

/**
 * SP goes through the font scale as well as the density, and the fraction is kept.
 */
fun Float.sp2px(context: Context): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics)

/** A count as text: 1.2k, 3.4m; [compact] leaves a zero out (an icon alone). */
fun Int.formatCount(compact: Boolean = false): String = when {
    // Only a compact zero is blank; formatVoteCount passes false, so votes show "0".
    compact && this == 0 -> ""
    // 2_500_000 gives "2.5m"; 3_000_000 gives "3.0m", which loses its ".0" to become "3m".
    this >= 1_000_000 -> String.format(Locale.US, "%.1fm", this / 1_000_000f).replace(".0m", "m")
    // 1_234 rounds to "1.2k" and 2_000 becomes "2k". Counts under 1_000, negatives included, fall
    // through to plain digits.
    this >= 1_000 -> String.format(Locale.US, "%.1fk", this / 1_000f).replace(".0k", "k")
    else -> toString()
}

/** A vote count as text, zero included. */
fun Int.formatVoteCount(): String = formatCount(false)
