/*
 * Adapts a server reply to the accessor methods that the comment views read. CommentItem passes
 * its shared fields to UserItemPost and keeps profile, vote labels, deletion and functions itself;
 * votes, awards and the author name come from the parent. AwardEvent and CommentDeletedEvent carry
 * award changes and reply deletions as TimedEvents.
 */
package unnamed

import android.content.Context
import android.text.SpannableStringBuilder
import pdb.app.repo.user.UserItem

/** A reply in an analysis's thread, as the server sends it: a [UserItemPost] on a profile. */
class CommentItem(
    id: String = "",
    author: UserItem? = null,
    content: String = "",
    createdAt: Long = 0,
    replyId: String? = null,
    replyUser: UserItem? = null,
    postAuthorId: String? = null,
    private val profileId: String? = null,
    private val voteLabels: List<String>? = null,
    private val deleted: Boolean = false,
    private val functions: List<String>? = null,
) : UserItemPost(id, author, content = content, createdAt = createdAt, replyId = replyId, replyUser = replyUser, postAuthorId = postAuthorId) {
    fun profileId(): String? = profileId
    fun content(): String = content
    /**
     * Builds a new builder on each call, holding the plain text with no spans.
     */
    fun richContent(): CharSequence = SpannableStringBuilder(content)
    fun isDeleted(): Boolean = deleted
    fun timestamp(): Long = createdAt
    fun voteLabels(): List<String>? = voteLabels
    fun voteUpCount(): Int = upCount
    fun voteDownCount(): Int = downCount
    fun functionList(): List<String>? = functions
    /**
     * An empty AwardsState stands in when the parent holds no award.
     */
    fun awardSummary(): AwardsState = award ?: AwardsState()
    /**
     * Null when there is no author.
     */
    fun authorCoverUrl(): String? = author?.avatar

    /** A reply is on a profile itself, not on one of its sub-categories: no profile parts. */
    fun profileCoverUrl(): String? = null
    fun profileCatUrl(): String? = null
    fun profileName(): String? = null
    fun profileSubCatName(): String? = null

    /** The author's line under the name: their role. */
    fun authorExtra(context: Context): CharSequence? =
        if (author?.isProUser() == true) context.getString(pdb.app.wording.R.string.premium_member) else null
}

/** 1 voted up, -1 voted down, 0 none. */
fun UserItemPost.voteState(): Int = myVote

/** The author's name and picture, as the reply input shows whom it answers. */
class CoverNameInfo(val name: String, val cover: String?)

/**
 * The name comes from the parent's authorUsername and the cover from the author's avatar.
 */
fun CommentItem.toBasicCoverNameInfo(): CoverNameInfo = CoverNameInfo(authorUsername(), authorCoverUrl())

/** What a comment is: a post's, or a reply in an analysis's thread. */
enum class CommentType { POST_REPLY, ANALYSIS_REPLY }

/** The awards of a comment changed. */
class AwardEvent(private val commentType: CommentType, private val targetId: String, private val state: AwardsState) : TimedEvent {
    fun commentType() = commentType
    fun targetId() = targetId
    fun state() = state
}

/**
 * A reply [deletedId] of the thread [parentId] under the analysis [commentId] of [profileId] was
 * deleted; [position] is its row, or -1 for the thread's top reply.
 */
class CommentDeletedEvent(
    private val profileId: String,
    private val commentId: String,
    private val parentId: String?,
    private val deletedId: String,
    private val position: Int,
) : TimedEvent {
    fun profileId() = profileId
    fun commentId() = commentId
    fun parentId() = parentId
    fun deletedId() = deletedId
    /**
     * Named getPosition, unlike the other plain accessors.
     */
    fun getPosition() = position
}

/** The comment screens' name for the app's [EventBus]. */
typealias CbpEventCenter = EventBus
