/*
 * Stores one process-wide switch, which starts off: check sets it from the latest navigation-bar
 * report and isEnabled reads it.
 */
package unnamed

/** Whether the window reports a navigation bar, which turns on keyboard-height re-application. */
object FeatureFlags {
    private var enabled = false

    fun check(hasNavBar: Boolean) {
        enabled = hasNavBar
    }

    fun isEnabled(): Boolean = enabled
}
