/*
 * Tests WebEventDispatcher and AdDictionaryCallable in Robolectric. RecordingWebView implements
 * ScriptTarget by adding one line per call, so a test sees, in order, which of sendJson, runScript
 * or sendString each dispatch used and with what text. flagOff() turns
 * AdFlags.reportDictionaryTiming off through zzbe.zzc() after every test, so a flag one test sets
 * does not carry into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.google.android.gms.ads.internal.client.zzbe;
import com.google.android.gms.internal.ads.zzbvx;
import com.google.common.util.concurrent.Futures;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsPiecesTest {

    private static final class RecordingWebView implements ScriptTarget {
        final List<String> calls = new ArrayList<>();

        @Override
        public void sendJson(String eventType, JSONObject data) {
            calls.add("json " + eventType + " " + data);
        }

        @Override
        public void runScript(String script) {
            calls.add("script " + script);
        }

        @Override
        public void sendString(String functionName, String data) {
            calls.add("string " + functionName + " " + data);
        }
    }

    @Test
    public void eventsReachTheAdWebView() throws Exception {
        RecordingWebView webView = new RecordingWebView();
        // Insertion order keeps width before ok in the expected JSON text.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("width", 320);
        params.put("ok", true);
        WebEventDispatcher.dispatchParams(webView, "onSize", params);
        WebEventDispatcher.dispatchJsonMessage(webView, "onShow", new JSONObject("{\"id\":7}"));
        WebEventDispatcher.dispatchScript(webView, "resize", "[1,2]");
        WebEventDispatcher.dispatchJson(webView, "update", new JSONObject("{\"a\":1}"));
        // dispatchParams sends the map as JSON, and dispatchJsonMessage wraps the message in a
        // script that falls back to an empty function when the receiver is absent. dispatchScript
        // calls the named function with the data as its argument, and dispatchJson passes the JSON
        // as a string.
        assertEquals(List.of(
                "json onSize {\"width\":320,\"ok\":true}",
                "script (window.AFMA_ReceiveMessage || function() {})('onShow',{\"id\":7});",
                "script resize([1,2]);",
                "string update {\"a\":1}"), webView.calls);
    }

    @Test
    public void paramsJsonCannotHoldAreNotSent() {
        RecordingWebView webView = new RecordingWebView();
        // Each map holds a value JSON cannot carry. Nothing is sent, not even the second map's
        // other, valid entry.
        WebEventDispatcher.dispatchParams(webView, "onSize", Map.of("ratio", Double.NaN));
        WebEventDispatcher.dispatchParams(webView, "onSize", Map.of("ok", 1, "odd", new Object() {}));
        assertTrue(webView.calls.isEmpty());
    }

    @After
    public void flagOff() {
        zzbe.zzc().set(AdFlags.reportDictionaryTiming, false);
    }

    @Test
    public void adDictionaryCarriesItsTimingAndStampsTheRequestWhenTheFlagIsOn() throws Exception {
        JSONObject json = new JSONObject("{\"ad\":1}");
        TimingInfo timing = new TimingInfo(100L, 250L);
        zzbvx request = new zzbvx();
        request.n = new Bundle();

        // The futures are already complete, so reading them does not wait. call() returns Object,
        // hence the cast.
        AdDictionary off = (AdDictionary) new AdDictionaryCallable(
                Futures.immediateFuture(timing), request, Futures.immediateFuture(json)).call();
        assertSame(json, off.json);
        assertSame(timing, off.timing);
        // With the flag off, the result carries the JSON and timing, but nothing is written into
        // request.n.
        assertTrue(request.n.isEmpty());

        zzbe.zzc().set(AdFlags.reportDictionaryTiming, true);
        new AdDictionaryCallable(Futures.immediateFuture(timing), request, Futures.immediateFuture(json)).call();
        // With the flag on, the start of 100 and end of 250 from TimingInfo go under the keys of
        // the two timing events.
        assertEquals(100L, request.n.getLong(AdTimingEvent.GET_AD_DICTIONARY_SDKCORE_START.key()));
        assertEquals(250L, request.n.getLong(AdTimingEvent.GET_AD_DICTIONARY_SDKCORE_END.key()));
    }
}
