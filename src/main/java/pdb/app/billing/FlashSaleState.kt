/*
 * Holds the UI state of a flash-sale screen as a Parcelable: the sale data plus display flags,
 * texts and the free-day choice. It is a plain class with hand-written copy, equals, hashCode and
 * toString, and callers change state through copy with named arguments. writeToParcel and
 * Creator.createFromParcel must list the fields in the same order. A new field has to be added to
 * the constructor and to each of these members.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

class FlashSaleState(
    val saleData: FlashSaleData,
    val highlightTitle: String?,
    val paymentDesc: String?,
    val showCountDown: Boolean,
    val showFreeSwitcher: Boolean,
    val showPlans: Boolean,
    val freeDay: Int,
    val isFreeChecked: Boolean,
    val bottomTermDesc: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlashSaleState> = Creator()
    }

    class Creator : Parcelable.Creator<FlashSaleState> {
        override fun createFromParcel(parcel: Parcel): FlashSaleState {
            // saleData is read with this class's class loader so that the nested FlashSaleData can
            // be resolved. The !! throws if the parcel holds null there. Booleans come back true
            // for any nonzero int.
            return FlashSaleState(
                saleData = parcel.readParcelable<FlashSaleData>(FlashSaleState::class.java.classLoader)!!,
                highlightTitle = parcel.readString(),
                paymentDesc = parcel.readString(),
                showCountDown = parcel.readInt() != 0,
                showFreeSwitcher = parcel.readInt() != 0,
                showPlans = parcel.readInt() != 0,
                freeDay = parcel.readInt(),
                isFreeChecked = parcel.readInt() != 0,
                bottomTermDesc = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FlashSaleState?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Every parameter defaults to the current value. For example, state.copy(isFreeChecked = true)
     * returns a new state that differs only in that flag and leaves the original unchanged.
     */
    fun copy(
        saleData: FlashSaleData = this.saleData,
        highlightTitle: String? = this.highlightTitle,
        paymentDesc: String? = this.paymentDesc,
        showCountDown: Boolean = this.showCountDown,
        showFreeSwitcher: Boolean = this.showFreeSwitcher,
        showPlans: Boolean = this.showPlans,
        freeDay: Int = this.freeDay,
        isFreeChecked: Boolean = this.isFreeChecked,
        bottomTermDesc: String? = this.bottomTermDesc
    ): FlashSaleState {
        return FlashSaleState(
            saleData,
            highlightTitle,
            paymentDesc,
            showCountDown,
            showFreeSwitcher,
            showPlans,
            freeDay,
            isFreeChecked,
            bottomTermDesc
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable records the class name before the contents, and readParcelable in
        // Creator needs that name to find FlashSaleData.CREATOR.
        dest.writeParcelable(saleData, flags)
        dest.writeString(highlightTitle)
        dest.writeString(paymentDesc)
        // Booleans are stored as 1 or 0 ints, which the != 0 checks in createFromParcel read back.
        dest.writeInt(if (showCountDown) 1 else 0)
        dest.writeInt(if (showFreeSwitcher) 1 else 0)
        dest.writeInt(if (showPlans) 1 else 0)
        dest.writeInt(freeDay)
        dest.writeInt(if (isFreeChecked) 1 else 0)
        dest.writeString(bottomTermDesc)
    }

    /**
     * Compares the same fields that hashCode uses, so equal states hash alike. saleData is
     * compared with FlashSaleData's generated data-class equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FlashSaleState) return false
        if (saleData != other.saleData) return false
        if (highlightTitle != other.highlightTitle) return false
        if (paymentDesc != other.paymentDesc) return false
        if (showCountDown != other.showCountDown) return false
        if (showFreeSwitcher != other.showFreeSwitcher) return false
        if (showPlans != other.showPlans) return false
        if (freeDay != other.freeDay) return false
        if (isFreeChecked != other.isFreeChecked) return false
        if (bottomTermDesc != other.bottomTermDesc) return false
        return true
    }

    override fun hashCode(): Int {
        var result = saleData.hashCode()
        // Calling hashCode on a nullable String uses Kotlin's extension, which yields 0 for null,
        // so null texts hash without throwing.
        result = 31 * result + highlightTitle.hashCode()
        result = 31 * result + paymentDesc.hashCode()
        result = 31 * result + showCountDown.hashCode()
        result = 31 * result + showFreeSwitcher.hashCode()
        result = 31 * result + showPlans.hashCode()
        result = 31 * result + freeDay.hashCode()
        result = 31 * result + isFreeChecked.hashCode()
        result = 31 * result + bottomTermDesc.hashCode()
        return result
    }

    override fun toString(): String {
        return "FlashSaleState(saleData=$saleData, highlightTitle=$highlightTitle, paymentDesc=$paymentDesc, showCountDown=$showCountDown, showFreeSwitcher=$showFreeSwitcher, showPlans=$showPlans, freeDay=$freeDay, isFreeChecked=$isFreeChecked, bottomTermDesc=$bottomTermDesc)"
    }
}
