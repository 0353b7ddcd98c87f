package pdb.app.repo.analysis

/** A user's role badge ("proUser", "mod", ...) and its image. */
data class UserRoleBadge(val type: String, val imgModel: Any? = null)
