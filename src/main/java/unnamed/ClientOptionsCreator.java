package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzo;

public final class ClientOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read by id in any order. Ids absent from the parcel keep the defaults below,
        // false or null.
        int end = ParcelReader.validateObjectHeader(parcel);
        boolean primaryFlag = false;
        boolean canAccess = false;
        boolean useDynamicProgramming = false;
        boolean extraFlag = false;
        String accessToken = null;
        IBinder binder = null;
        // A repeated id overwrites the earlier value, so the last one read wins.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    accessToken = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    primaryFlag = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    canAccess = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    binder = ParcelReader.readBinder(parcel, header);
                    break;
                case 5:
                    useDynamicProgramming = ParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    extraFlag = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped, so a parcel with extra fields still reads.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The argument order follows field ids 1 to 6.
        return new zzo(accessToken, primaryFlag, canAccess, binder, useDynamicProgramming, extraFlag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzo[size];
    }
}
