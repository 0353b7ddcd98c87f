/*
 * Carries the settings for a flash-sale offer screen as a Parcelable value that can be passed
 * between Android components. writeToParcel and Creator.createFromParcel must handle the fields in
 * the same order: cohort, offer count and offers, countdown, cooldownRatio, theme, then the three
 * optional ints. The offers and the theme are written and read by their own parcel code.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class FlashSaleData(
    val cohort: String,
    val offers: List<IntroductoryOffer>,
    val countdown: Int,
    val cooldownRatio: Float = 0.1f,
    val theme: FlashSaleTheme,
    val off: Int?,
    val reason: Int?,
    val closeButtonDelay: Int?
) : Parcelable {
    /**
     * No file descriptors are written, so the contents mask is zero.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cohort)
        // The count goes first so the reader knows how many offers follow. An empty list writes
        // only 0.
        dest.writeInt(offers.size)
        offers.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(countdown)
        dest.writeFloat(cooldownRatio)
        theme.writeToParcel(dest, flags)
        // Each nullable int is written as a presence flag followed by the value. For example, off
        // = 15 writes 1 then 15, while null writes only 0, which the reader turns back into null.
        if (off == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(off)
        }
        if (reason == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(reason)
        }
        if (closeButtonDelay == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(closeButtonDelay)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlashSaleData> = Creator()
    }

    class Creator : Parcelable.Creator<FlashSaleData> {
        override fun createFromParcel(parcel: Parcel): FlashSaleData {
            // writeToParcel always writes cohort as a non-null String, so the !! holds for parcels
            // that writeToParcel produced.
            val cohort = parcel.readString()!!

            val count = parcel.readInt()
            val offers = ArrayList<IntroductoryOffer>(count)
            repeat(count) {
                offers.add(IntroductoryOffer.CREATOR.createFromParcel(parcel))
            }
            val countdown = parcel.readInt()

            val cooldownRatio = parcel.readFloat()

            val theme = FlashSaleTheme.CREATOR.createFromParcel(parcel)
            val off = if (parcel.readInt() == 0) null else parcel.readInt()

            val reason = if (parcel.readInt() == 0) null else parcel.readInt()

            val delay = if (parcel.readInt() == 0) null else parcel.readInt()

            return FlashSaleData(cohort, offers, countdown, cooldownRatio, theme, off, reason, delay)
        }

        override fun newArray(size: Int): Array<FlashSaleData?> {
            return arrayOfNulls(size)
        }
    }
}
