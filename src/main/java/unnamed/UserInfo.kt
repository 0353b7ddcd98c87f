package unnamed

/** The signed-in user's profile as the server gives it. */
data class UserInfo(val id: String, val username: String, val isProUser: Boolean = false, val avatar: String? = null) {
    fun coverUrl(): String? = avatar
}
