/*
 * Parcelable creator that reads a safe-parcel object field by field and passes the values to
 * ZzoFactory.create; any field absent from the parcel keeps false or null.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ZzoFactory;
import com.google.android.gms.common.zzo;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ClientOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position where this object ends; the loop stops there so the bytes of a
        // following object stay unread.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean primaryFlag = false;
        boolean canAccess = false;
        boolean useDynamicProgramming = false;
        boolean extraFlag = false;
        String accessToken = null;
        IBinder binder = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    accessToken = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    primaryFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    canAccess = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 5:
                    useDynamicProgramming = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    extraFlag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                // Unknown ids are skipped by their encoded size, so parcels carrying extra fields
                // still read.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws unless reading stopped exactly at end, as happens when a field's size overran the
        // object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 1 to 6 in order.
        return ZzoFactory.create(accessToken, primaryFlag, canAccess, binder, useDynamicProgramming, extraFlag);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed as zzo so callers receive an array of the right element type.
        return new zzo[size];
    }
}
