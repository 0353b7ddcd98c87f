/*
 * Defines events posted when posts, comments, boards, follows, awards or blocks change. Each is an
 * immutable holder implementing TimedEvent, and its private fields are read through Java-style
 * accessor methods, so callers write boardId() rather than reading a property. ContentType ties
 * each target kind to a lowercase text value.
 */
package unnamed

import pdb.app.repo.post.PostImage

/** What an award or a saved item is given to. */
enum class ContentType(val text: String) { POST("post"), POST_REPLY("post_reply"), USER("user") }

/** What an award is given to (= [ContentType]). */
typealias AwardTarget = ContentType

/** A comment on a post was added (position < 0, with the comment), removed (position >= 0) or the post went away. */
class CommentChangedEvent(
    private val boardId: String,
    private val postId: String,
    private val position: Int,
    private val commentId: String?,
    private val comment: UserItemPost? = null,
) : TimedEvent {
    fun boardId() = boardId
    fun postId() = postId
    /**
     * e.g. position -1 with a comment is an addition; position 3 is a removal.
     */
    fun getPosition() = position
    fun commentId() = commentId
    /**
     * comment defaults to null, so a removal is built without it.
     */
    fun comment() = comment
}

/** A comment's text changed. */
class CommentUpdatedEvent(
    private val position: Int,
    private val targetId: String,
    private val postId: String?,
    private val content: String,
) : TimedEvent {
    /**
     * Unlike CommentChangedEvent, this event allows a null postId.
     */
    fun getPosition() = position
    fun targetId() = targetId
    fun postId() = postId
    fun content() = content
}

/**
 * Only boardId, postId and content are required; the list fields default to null, not to empty
 * lists.
 */
class PostEditedEvent(
    private val boardId: String,
    private val postId: String,
    private val title: String?,
    private val content: String,
    private val mentions: List<String>? = null,
    private val tags: List<String>? = null,
    private val images: List<PostImage>? = null,
    private val audios: List<UserItemPost.Audio>? = null,
) : TimedEvent {
    fun boardId() = boardId
    fun postId() = postId
    fun title() = title
    fun content() = content
    fun mentions() = mentions
    fun tags() = tags
    fun images() = images
    fun audios() = audios
}

class BoardJoinEvent(private val boardId: String, private val joined: Boolean) : TimedEvent {
    fun boardId() = boardId
    fun joined() = joined
}

/** The follow state toward a user changed (= FollowEvent). */
class FollowStateEvent(private val userId: String, private val followState: String) : TimedEvent {
    fun userId() = userId
    fun followState() = followState

    /**
     * This is an exact, case-sensitive match: "following" and "mutual" give true, while
     * "Following", "" or any other string gives false.
     */
    val followed: Boolean get() = followState == "following" || followState == "mutual"
}

/** The awards of a post or comment changed. */
class AwardChangedEvent(
    private val targetType: ContentType,
    private val targetId: String,
    private val state: AwardsState,
) : TimedEvent {
    fun targetType() = targetType
    fun targetId() = targetId
    fun state() = state
}

class UserBlockedEvent(private val userId: String) : TimedEvent {
    fun userId() = userId
}

/** The awards given to a post or comment, and whether the user gave one. */
class AwardsState(val count: Int = 0, val awarded: Boolean = false, val supporters: Int = 0) {
    /**
     * Returns this same instance, not a copy.
     */
    fun awardInfo(): AwardsState = this
}
