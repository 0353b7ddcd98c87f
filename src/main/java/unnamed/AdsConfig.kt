/*
 * Reports ads as always off and declares the destroy hook that a native ad view must implement.
 */
package unnamed

/** Whether the app shows ads. Ads are not rebuilt here (no ad network answers), so they are off. */
object AdsConfig {
    fun isEnabled(): Boolean = false
}

/** A native ad's view, destroyed with the screen that shows it. */
interface INativeAdView {
    fun destroy()
}
