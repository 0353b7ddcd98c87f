/*
 * Two small Parcelable value types written by hand; each CREATOR must read the fields in the order
 * writeToParcel writes them.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/** One product of a flash sale, with the free days it starts with (null for none). */
@Keep
data class IntroductoryOffer(val productId: String, val freeDay: Int?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(productId)
        // A null freeDay travels as -1 and reads back as null; any negative value does the same,
        // while 0 stays 0.
        dest.writeInt(freeDay ?: -1)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IntroductoryOffer> {
            override fun createFromParcel(parcel: Parcel) =
                IntroductoryOffer(parcel.readString()!!, parcel.readInt().takeIf { it >= 0 })

            override fun newArray(size: Int) = arrayOfNulls<IntroductoryOffer>(size)
        }
    }
}

/** The look of a flash sale, by name. */
@Keep
data class FlashSaleTheme(val name: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlashSaleTheme> {
            // readString!! expects the name that writeToParcel always writes.
            override fun createFromParcel(parcel: Parcel) = FlashSaleTheme(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<FlashSaleTheme>(size)
        }
    }
}
