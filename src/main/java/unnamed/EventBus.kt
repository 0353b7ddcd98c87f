/*
 * Broadcasts any object to every active subscriber through a shared flow. The companion object is
 * itself an EventBus, so EventBus.post and EventBus.subscribe reach the app-wide instance. There
 * is no replay, so a subscriber sees only what is posted after it starts collecting.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow

/** An event bus: EventBus itself is the app's; each user session has its own instance. */
open class EventBus {
    /**
     * There are 64 spare slots; a post that finds them full while a subscriber lags is dropped,
     * not waited for.
     */
    private val events = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    fun post(event: Any) {
        // tryEmit never suspends and its result is ignored, so a post with no subscriber or a full
        // buffer is lost.
        events.tryEmit(event)
    }

    /** Hands each event posted from now on to the handler, until the caller is cancelled. */
    suspend fun subscribe(handler: suspend (Any) -> Unit) {
        // Returns only through cancellation or a throwing handler; a slow handler holds up this
        // subscriber alone.
        events.collect { handler(it) }
    }

    companion object : EventBus()
}
