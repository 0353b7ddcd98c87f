package unnamed

import android.os.Bundle

/** Logs an analytics event, with the parameters that the block puts in its bundle. */
fun track(name: String, params: (Bundle.() -> Unit)? = null) {
    EventTracker.of(TrackerSource).logEvent(name, params?.let { Bundle().apply(it) })
}

fun trackEvent(name: String) = track(name)
