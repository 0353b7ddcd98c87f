/*
 * Stand-in for play-services-ads' client singletons (com.google.android.gms.ads.internal.client.zzbc),
 * which are not served under that name; ads are not rebuilt. Only what unnamed.WebEventDispatcher
 * calls: zzb() gives the client utility, whose zzj(Map) turns event parameters into JSON.
 */
package com.google.android.gms.ads.internal.client;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class zzbc {
    private static final zzbc INSTANCE = new zzbc();

    public static zzbc zzb() {
        return INSTANCE;
    }

    /** One JSON member per entry, the key as a string; throws for a value JSON cannot hold. */
    public JSONObject zzj(Map params) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object item : params.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object value = JSONObject.wrap(entry.getValue());
            if (value == null) {
                throw new JSONException("Cannot convert " + entry.getValue().getClass().getName() + " to JSON");
            }
            json.put(String.valueOf(entry.getKey()), value);
        }
        return json;
    }
}
