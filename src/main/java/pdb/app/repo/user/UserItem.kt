/*
 * An open class with defaults for every field; subclasses such as User override id, username and
 * avatar. coverUrl and name answer from avatar and username.
 */
package pdb.app.repo.user

/** A user as lists show one: name, avatar, role badges and the follow state toward them. */
open class UserItem(
    open val id: String = "",
    open val username: String = "",
    open val avatar: String? = null,
    private val badges: List<Badge>? = null,
    var followState: String = "none",
) {
    /** A role badge; type "proUser" or "mod". */
    class Badge(val type: String = "")

    fun roleBadges(): List<Badge>? = badges

    /**
     * Null badges give false; one badge of type proUser among others is enough.
     */
    fun isProUser(): Boolean = badges.orEmpty().any { it.type == "proUser" }

    /** When the user was last seen, in epoch milliseconds (a chat peer's). */
    private var lastSeen: Long? = null

    fun lastSeen(): Long? = lastSeen

    fun coverUrl(): String? = avatar

    fun name(): String = username
}
