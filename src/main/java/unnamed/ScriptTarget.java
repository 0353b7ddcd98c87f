package unnamed;

import org.json.JSONObject;

/**
 * The ad web view's script bridge that WebEventDispatcher sends events into.
 */
public interface ScriptTarget {
    void sendJson(String eventType, JSONObject data);

    void runScript(String script);

    void sendString(String functionName, String data);
}
