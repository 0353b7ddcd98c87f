/*
 * Stand-in for play-services-ads' ad error parcel (com.google.android.gms.ads.internal.client.zze),
 * which is not served under that name; ads are not rebuilt. unnamed.AdCallback only names the type.
 */
package com.google.android.gms.ads.internal.client;

public final class zze {
}
