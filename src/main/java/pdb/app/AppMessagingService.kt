/*
 * Receives push messages and token refreshes and hands them to the listeners in list order, so a
 * listener's place sets who gets a message first.
 */
package pdb.app

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import unnamed.FirebaseMessageListener
import unnamed.PushNotificationHandler

/** The app's push service: each message goes to the listeners until one handles it; each new token to all. */
class AppMessagingService : FirebaseMessagingService() {
    private val listeners = listOf<FirebaseMessageListener>(PushNotificationHandler)

    override fun onMessageReceived(message: RemoteMessage) {
        // any stops at the first listener that returns true, and a message that no listener
        // handles is dropped.
        listeners.any { it.onMessageReceived(message) }
    }

    override fun onNewToken(token: String) {
        listeners.forEach { it.onNewToken(token) }
    }
}
