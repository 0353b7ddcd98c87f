package unnamed

/** The signed-in user's profile as the server gives it. */
data class UserInfo(val id: String, val username: String, val avatar: String? = null)
