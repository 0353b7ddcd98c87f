/*
 * Narrows the app-wide EventBus to AppEvent: subscribe passes on only objects that are AppEvents
 * and skips everything else.
 */
package unnamed

/** An event that the app posts on its event bus (EventBus, the app-wide one). */
interface AppEvent

typealias Event = AppEvent

/** The app-wide event bus ([EventBus.Companion]) as seen by those who handle only [AppEvent]s. */
object AppEventBus {
    fun post(event: AppEvent) = EventBus.post(event)

    suspend fun subscribe(handler: suspend (AppEvent) -> Unit) = EventBus.subscribe { if (it is AppEvent) handler(it) }
}
