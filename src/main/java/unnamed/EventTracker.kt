/*
 * Sends named analytics events and their parameters to Firebase Analytics, and never lets a
 * failure reach the caller.
 */
package unnamed

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Where an analytics event comes from; the app's own screens log through the default source. */
object TrackerSource

/** Logs analytics events through Firebase Analytics. */
class EventTracker private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        try {
            // Looks up the analytics instance on every call, with the application context.
            FirebaseAnalytics.getInstance(AppContext.get()).logEvent(name, params)
        } catch (t: Throwable) {
            // Any Throwable, errors included, is logged and swallowed.
            AppLog.error("EventTracker", t)
        }
    }

    companion object {
        /**
         * Ignores the source and returns a new tracker each time.
         */
        fun of(source: TrackerSource) = EventTracker()
    }
}
