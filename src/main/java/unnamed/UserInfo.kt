package unnamed

/** The signed-in user's profile as the server gives it. */
data class UserInfo(val id: String, val username: String, val fields: Map<String, String?>? = null) {
    /** A profile field by its key (such as "cardBio"), or null when the user has none. */
    fun getString(key: String): String? = fields?.get(key)
}
