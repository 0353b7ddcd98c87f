/*
 * A data class that passes id, username and avatar up to UserItem and answers BasicUser from its
 * own fields. It is parcelled by writing the whole object as a Serializable and reading it back
 * with a cast. Its badges are plain strings, separate from UserItem's role badges.
 */
package pdb.app.repo.user

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** A user as lists and headers show them. */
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
) : UserItem(id, username, avatar), BasicUser, Serializable {
    override fun region(): String? = region

    override fun genderStatus(): String? = genderStatus

    override fun mbti(): String? = mbti

    override fun describeContents(): Int = 0

    /**
     * Every element of personalities has to be Serializable for this write to succeed.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            // Reads back the object written by writeToParcel and casts it to User.
            override fun createFromParcel(source: Parcel): User = source.readSerializable() as User

            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }
    }
}
