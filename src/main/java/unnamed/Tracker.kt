package unnamed

/** The analytics events of the subconscious screen, by the name its code uses. */
object Tracker {
    fun logEvent(name: String) = track(name)

    fun track(name: String) = unnamed.track(name)
}
