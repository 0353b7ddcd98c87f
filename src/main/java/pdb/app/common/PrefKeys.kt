/*
 * Prefixes a key with the signed-in user's id, or leaves it unchanged.
 */
package pdb.app.common

/** Preference keys scoped to the signed-in user. */
object PrefKeys {
    fun scoped(key: String): String = UserContext.getOrNull()?.let { UserContext.userKey(key) } ?: key
}
