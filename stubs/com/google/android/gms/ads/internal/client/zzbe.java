/*
 * Stand-in for play-services-ads' client flag registry (com.google.android.gms.ads.internal.client.zzbe),
 * which is not served under that name; ads are not rebuilt. zzc() gives the flag reader and a(flag)
 * a flag's value: every flag is off (Boolean.FALSE) until set(flag, value) switches it.
 */
package com.google.android.gms.ads.internal.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class zzbe {
    private static final zzbe INSTANCE = new zzbe();

    private final Map<Object, Object> values = new ConcurrentHashMap<>();

    public static zzbe zzc() {
        return INSTANCE;
    }

    public Object a(Object flag) {
        Object value = values.get(flag);
        return value != null ? value : Boolean.FALSE;
    }

    public void set(Object flag, Object value) {
        values.put(flag, value);
    }
}
