/*
 * Is Parcelable so it can travel in a bundle; implementers give an id and three optional values.
 */
package pdb.app.repo.user

import android.os.Parcelable

/** A user as a card first shows one, handed on in a bundle. */
interface BasicUser : Parcelable {
    val id: String

    fun region(): String?

    fun genderStatus(): String?

    fun mbti(): String?
}
