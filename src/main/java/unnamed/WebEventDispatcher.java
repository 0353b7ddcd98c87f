package unnamed;

import com.google.android.gms.ads.internal.client.zzbc;
import com.google.android.gms.ads.internal.util.client.zzm;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that deliver events to a ScriptTarget web view, either as JSON through the
 * target's send methods or as JavaScript run through runScript. dispatchParams converts a map to
 * JSON first and returns after logging if that conversion fails.
 */
public abstract class WebEventDispatcher {
    public static void dispatchParams(ScriptTarget webkitWebview, String eventType, Map params) {
        JSONObject jsonParams;
        try {
            jsonParams = zzbc.zzb().zzj(params);
        } catch (JSONException e) {
            zzm.zzj("Could not convert parameters to JSON.");
            return;
        }
        webkitWebview.sendJson(eventType, jsonParams);
    }

    public static void dispatchJsonMessage(ScriptTarget webkitWebview, String eventType, JSONObject data) {
        String json = data.toString();
        StringBuilder sb = new StringBuilder();
        // Falling back to an empty function keeps the script from throwing when the page defines
        // no AFMA_ReceiveMessage.
        sb.append("(window.AFMA_ReceiveMessage || function() {})('");
        sb.append(eventType);
        sb.append("',");
        sb.append(json);
        // For example, event type x with data {"a":1} yields (window.AFMA_ReceiveMessage ||
        // function() {})('x',{"a":1});
        sb.append(");");
        zzm.zze("Dispatching AFMA event: ".concat(sb.toString()));
        webkitWebview.runScript(sb.toString());
    }

    public static void dispatchScript(ScriptTarget webview, String functionName, String argsJson) {
        // For example, function f with arguments {"a":1} runs f({"a":1});
        webview.runScript(functionName + "(" + argsJson + ");");
    }

    public static void dispatchJson(ScriptTarget webview, String functionName, JSONObject data) {
        webview.sendString(functionName, data.toString());
    }
}
