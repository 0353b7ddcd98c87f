package pdb.app.repo.post

/** An image of a post. */
class PostImage(val url: String = "", val width: Int = 0, val height: Int = 0)
