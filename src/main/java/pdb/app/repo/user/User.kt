package pdb.app.repo.user

/** A user as lists and headers show them. */
data class User(
    val id: String,
    val username: String,
    val avatar: String?,
    val bio: String?,
    val name: String?,
    val region: String?,
    val genderStatus: String?,
    val mbti: String?,
    val followed: Boolean,
    val badges: List<String>?,
    val joinTime: Long?,
    val personalities: List<Any>?,
)
