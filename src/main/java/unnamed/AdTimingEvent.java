package unnamed;

import java.util.Locale;

/**
 * Timing stamps of an ad request; key() is the key a stamp is stored under.
 */
public enum AdTimingEvent {
    GET_AD_DICTIONARY_SDKCORE_START,
    GET_AD_DICTIONARY_SDKCORE_END;

    /**
     * Lower-cases the constant's name under Locale.ROOT so the key never depends on the device
     * language, e.g. GET_AD_DICTIONARY_SDKCORE_END gives get_ad_dictionary_sdkcore_end.
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
