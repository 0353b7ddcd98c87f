package unnamed

/** Links to share: a post's link is its deep link, which opens the post screen. */
object ShareLinks {
    fun postLink(postId: String, boardId: String): String = "pdb:///post/$postId?boardId=$boardId"
}
