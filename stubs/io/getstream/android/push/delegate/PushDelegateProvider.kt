/*
 * Stands in for Stream's push delegates (io.getstream:stream-android-push-delegate, not served).
 * The one delegate here is the chat client's: it registers a device for the connected user with
 * the chat stand-in (ChatService).
 */
package io.getstream.android.push.delegate

import io.getstream.android.push.PushDevice
import io.getstream.chat.android.client.ChatClient

abstract class PushDelegate {
    abstract fun registerPushDevice(pushDevice: PushDevice)
}

object PushDelegateProvider {
    private val chatDelegate = object : PushDelegate() {
        override fun registerPushDevice(pushDevice: PushDevice) {
            ChatClient.current?.addDevice(pushDevice)?.execute()
        }
    }

    /**
     * Fixed here to the chat delegate; the library loads its delegates from manifest meta-data.
     */
    val delegates: List<PushDelegate> = listOf(chatDelegate)
}
