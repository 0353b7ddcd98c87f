/*
 * A board post passes its id, author and images up to UserItemPost and exposes the board, the pin
 * permission and the post id through getters. updateTitleContent applies an edit to the post in
 * place.
 */
package pdb.app.repo.community

import pdb.app.repo.post.PostImage
import pdb.app.repo.user.UserItem
import unnamed.PostEditedEvent
import unnamed.UserItemPost

/** A post on a board. */
class PostItem(
    id: String = "",
    author: UserItem? = null,
    private val boardId: String = "",
    private val boardName: String? = null,
    private val canPin: Boolean = false,
    val mentions: List<String>? = null,
    val tags: List<String>? = null,
    images: List<PostImage>? = null,
) : UserItemPost(id, author, images = images) {
    fun boardId(): String = boardId

    fun boardName(): String? = boardName

    fun postId(): String = id()

    fun canPin(): Boolean = canPin

    /**
     * Only the title, content, images and audios change; the board, mentions and tags stay as they
     * were.
     */
    fun updateTitleContent(event: PostEditedEvent) {
        title = event.title()
        content = event.content()
        images = event.images()
        audios = event.audios()
    }
}
