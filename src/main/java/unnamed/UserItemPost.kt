/*
 * Models a user's post or comment with mutable vote, count and pin state, and turns post text into
 * a Spannable with clickable links. buildContent adds URL spans found by the platform web-URL
 * pattern, then spans for each mention and tag found by plain substring search. The empty
 * companion lets these builders be called on the class name.
 */
package unnamed

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Patterns
import pdb.app.repo.post.PostImage
import pdb.app.repo.user.UserItem

/** A post or a comment by a user, with its votes and counts as the server sends them. */
open class UserItemPost(
    private val id: String = "",
    val author: UserItem? = null,
    var title: String? = null,
    var content: String = "",
    var images: List<PostImage>? = null,
    var audios: List<Audio>? = null,
    val createdAt: Long = 0,
    var upCount: Int = 0,
    var downCount: Int = 0,
    /** 1 voted up, -1 voted down, 0 none. */
    var myVote: Int = 0,
    var commentCount: Int = 0,
    var pinned: Boolean = false,
    var award: AwardsState? = null,
    /** For a reply: the comment it replies to. */
    val replyId: String? = null,
    /** For a reply to a reply: that reply's author. */
    val replyUser: UserItem? = null,
    /** The author of the post that this comment is on. */
    val postAuthorId: String? = null,
) {
    /** An audio clip of a post. */
    class Audio(val url: String = "", val duration: Int = 0)

    fun id(): String = id

    fun author(): UserItem? = author

    fun authorUserId(): String = author?.id.orEmpty()

    fun authorUsername(): String = author?.username.orEmpty()

    /**
     * myVote is compared against exactly 1 and -1, so any other value reads as no vote.
     */
    fun isVoteUp(): Boolean = myVote == 1

    fun isVoteDown(): Boolean = myVote == -1

    fun isPin(): Boolean = pinned

    companion object
}

/** The post's text with its links, mentions (@name) and tags (#tag) made clickable. */
fun UserItemPost.Companion.buildContent(content: String, mentions: List<String>?, tags: List<String>? = null): CharSequence {
    val text = SpannableStringBuilder(content)
    val matcher = Patterns.WEB_URL.matcher(content)
    // Spans go on the builder at offsets found in the original string. Both hold the same
    // characters, so the offsets line up.
    while (matcher.find()) text.setSpan(URLSpan(matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    mentions.orEmpty().forEach { name -> linkAll(text, content, "@$name", "pdb:///user/$name") }
    tags.orEmpty().forEach { tag -> linkAll(text, content, "#$tag", "pdb:///search/$tag") }
    return text
}

private fun linkAll(text: SpannableStringBuilder, content: String, word: String, link: String) {
    var at = content.indexOf(word)
    while (at >= 0) {
        text.setSpan(URLSpan(link), at, at + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The search resumes after the whole word, so matches never overlap. In "hi @ann and @ann"
        // the word "@ann" gets spans at 3..7 and 12..16.
        at = content.indexOf(word, at + word.length)
    }
}

/** The text a translation takes: the title, then the content. */
fun UserItemPost.contentNeedToTranslate(): String = listOfNotNull(title?.takeIf { it.isNotBlank() }, content).joinToString("\n")
