package unnamed

/** The signed-in user's profile as the server gives it. */
data class UserInfo(
    val id: String,
    val username: String,
    private val mbti: String? = null,
    private val bio: String? = null,
) {
    fun mbti(): String? = mbti

    fun bio(): String? = bio
}
