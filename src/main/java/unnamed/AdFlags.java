/*
 * Holds only string keys of ad flags; the private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

/**
 * Keys of the ad flags read through zzbe.
 */
public final class AdFlags {
    /** Whether the ad dictionary's start and end times are copied into the ad request. */
    public static final String reportDictionaryTiming = "report_dictionary_timing";

    private AdFlags() {
    }
}
