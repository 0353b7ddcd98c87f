/*
 * Posts events on the app-wide EventBus after a delay, and declares the event for new likes or
 * visits.
 */
package unnamed

import android.os.Handler
import android.os.Looper

/** Events posted on the app's EventBus later. */
object Events {
    fun postDelayed(event: Any, delayMillis: Long) {
        // The post runs on the main thread after the delay; nothing keeps the Handler, so a
        // delayed post cannot be cancelled.
        Handler(Looper.getMainLooper()).postDelayed({ EventBus.post(event) }, delayMillis)
    }
}

/** New likes or visits came in. */
class ReceivedEvent(val kind: Kind) {
    enum class Kind { Received }
}
