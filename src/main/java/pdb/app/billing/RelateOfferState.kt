/*
 * Holds a popup's content as a hand-written Parcelable, with the server's raw news beside it.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

/** What the relate-offer popup shows, and the events and route of its button. */
data class RelateOfferState(
    val type: String,
    val images: List<String>,
    val title: String,
    val description: String,
    val buttonText: String,
    val footnote: String?,
    val iconRes: Int?,
    val offerText: String?,
    val route: String?,
    val showEvent: String,
    val clickEvent: String,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeStringList(images)
        // Strings go in the order of the constructor, and createFromParcel reads them back in the
        // same order.
        listOf(title, description, buttonText, footnote).forEach(dest::writeString)
        // A null iconRes travels as 0, and 0 reads back as null.
        dest.writeInt(iconRes ?: 0)
        listOf(offerText, route, showEvent, clickEvent).forEach(dest::writeString)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RelateOfferState> {
            // Only footnote, offerText and route may come back null; the other strings are read
            // with !!.
            override fun createFromParcel(parcel: Parcel) = RelateOfferState(
                parcel.readString()!!, parcel.createStringArrayList()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                parcel.readString(), parcel.readInt().takeIf { it != 0 }, parcel.readString(), parcel.readString(), parcel.readString()!!,
                parcel.readString()!!,
            )

            override fun newArray(size: Int) = arrayOfNulls<RelateOfferState>(size)
        }
    }
}

/** The server's news for the popup: [count] new likes or visits ([type]) with the users' avatars. */
data class RelateOfferData(val type: String, val count: Int, val images: List<String>, val route: String?)
