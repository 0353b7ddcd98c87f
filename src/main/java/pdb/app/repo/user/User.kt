package pdb.app.repo.user

/** A user as lists and headers show them (a [UserItem]); recommendReason is why the user is suggested. */
data class User(
    override val id: String,
    override val username: String,
    override val avatar: String?,
    val bio: String?,
    val name: String?,
    val region: String?,
    val genderStatus: String?,
    val mbti: String?,
    val followed: Boolean,
    val badges: List<String>?,
    val joinTime: Long?,
    val personalities: List<Any>?,
    val recommendReason: String? = null,
) : UserItem(id, username, avatar)
