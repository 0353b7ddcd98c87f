package pdb.app.repo.paperplane

/** A paper plane (a note found by a user) that a chat message answers. */
data class PaperPlane(val id: String, val fromUsername: String, val content: String, val imageUrl: String?)
