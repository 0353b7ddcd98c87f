/*
 * Pairs the ad dictionary's JSON with the timing of the step that built it; both are set once in
 * the constructor.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The ad dictionary: its JSON and the timing of the step that produced it.
 */
public final class AdDictionary {
    public final JSONObject json;

    public final TimingInfo timing;

    public AdDictionary(JSONObject json, TimingInfo timing) {
        this.json = json;
        this.timing = timing;
    }
}
