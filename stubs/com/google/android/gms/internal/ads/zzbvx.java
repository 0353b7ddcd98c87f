/*
 * Stand-in for play-services-ads' ad request parcel (com.google.android.gms.internal.ads.zzbvx),
 * which is not served under that name; ads are not rebuilt. Only the field unnamed.AdDictionaryCallable
 * uses: n, the request's bundle of timing stamps (null when the request carries none).
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public final class zzbvx {
    public Bundle n;
}
