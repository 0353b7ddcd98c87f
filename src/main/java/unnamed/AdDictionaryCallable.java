/*
 * Builds an AdDictionary from two pending results. call first blocks on the timing future. When
 * the reportDictionaryTiming flag is on, it copies that timing's start and end times into
 * request.n. It then blocks on the JSON future and pairs the JSON with the timing.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzbe;
import com.google.android.gms.internal.ads.zzbvx;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public final class AdDictionaryCallable implements Callable {
    public final ListenableFuture timingFuture;
    public final zzbvx adRequest;
    public final ListenableFuture jsonFuture;

    public AdDictionaryCallable(ListenableFuture timingFuture, zzbvx adRequest, ListenableFuture jsonFuture) {
        this.timingFuture = timingFuture;
        this.adRequest = adRequest;
        this.jsonFuture = jsonFuture;
    }

    @Override  // java.util.concurrent.Callable
    public final Object call() throws InterruptedException, ExecutionException {
        // get() blocks until the timing is ready, and a failure of either future reaches the
        // caller as ExecutionException.
        TimingInfo timing = (TimingInfo)this.timingFuture.get();
        if(((Boolean)zzbe.zzc().a(AdFlags.reportDictionaryTiming)).booleanValue()) {
            zzbvx request = this.adRequest;
            // When n is null the timing is not recorded, but the dictionary is still built below.
            if(request.n != null) {
                request.n.putLong(AdTimingEvent.GET_AD_DICTIONARY_SDKCORE_START.key(), timing.startTime());
                this.adRequest.n.putLong(AdTimingEvent.GET_AD_DICTIONARY_SDKCORE_END.key(), timing.endTime());
            }
        }
        // The JSON future is awaited only after the timing, so a slow timing future delays this
        // call even when the JSON is already done.
        return new AdDictionary(((JSONObject)this.jsonFuture.get()), timing);
    }
}
