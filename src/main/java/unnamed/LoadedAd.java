package unnamed;

/**
 * A loaded ad, as AdCallback.onAdLoaded receives it.
 */
public interface LoadedAd {
}
