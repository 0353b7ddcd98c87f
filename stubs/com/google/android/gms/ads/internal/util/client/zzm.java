/*
 * Stand-in for play-services-ads' logger (com.google.android.gms.ads.internal.util.client.zzm),
 * which is not served under that name; ads are not rebuilt. zze logs at debug level, zzj at warning
 * level, as unnamed.WebEventDispatcher calls them.
 */
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class zzm {
    private static final String TAG = "Ads";

    public static void zze(String message) {
        Log.d(TAG, message);
    }

    public static void zzj(String message) {
        Log.w(TAG, message);
    }
}
