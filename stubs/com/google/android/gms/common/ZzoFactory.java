/*
 * Not a stand-in: a bridge into play-services-basement's package. unnamed.ClientOptionsCreator builds
 * basement's com.google.android.gms.common.zzo, whose constructor is package-private (the shipped app's
 * shrinker had opened it); this class calls that constructor for it, with the fields in id order 1 to 6.
 */
package com.google.android.gms.common;

import android.os.IBinder;

public final class ZzoFactory {
    private ZzoFactory() {
    }

    public static zzo create(String callingPackage, boolean flag2, boolean flag3, IBinder contextBinder, boolean flag5, boolean flag6) {
        return new zzo(callingPackage, flag2, flag3, contextBinder, flag5, flag6);
    }
}
