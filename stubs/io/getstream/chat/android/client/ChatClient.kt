/*
 * Stands in for Stream's chat client (io.getstream:stream-chat-android-client, not served): a
 * user connected to the chat stand-in (ChatService), in process. Only the members that the app
 * calls.
 */
package io.getstream.chat.android.client

import io.getstream.chat.android.client.channel.ChannelClient
import io.getstream.chat.android.client.channel.state.ChannelState
import io.getstream.android.push.PushDevice
import io.getstream.chat.android.client.api.models.QueryChannelRequest
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.PushMessage
import io.getstream.chat.android.models.User
import io.getstream.result.call.Call
import io.getstream.result.call.WorkCall

class ChatClient private constructor(val user: User) {
    private val states = mutableMapOf<String, ChannelState>()

    fun channel(cid: String): ChannelClient = ChannelClient(cid, this)

    /** The message of that id in any channel that this user is a member of. */
    fun getMessage(messageId: String): Call<Message> = WorkCall {
        synchronized(ChatService) {
            val cid = ChatService.channelOf(messageId) ?: throw IllegalStateException("No message $messageId")
            ChannelClient(cid, this).requireMember()
            ChatService.channel(cid)!!.messages.first { it.id == messageId }
        }
    }

    /** This user's state of the channel, watching it from now on. */
    @Synchronized
    internal fun stateOf(cid: String): ChannelState = states.getOrPut(cid) {
        ChannelState(cid, user.id).also { state -> ChatService.update(cid) { states += state } }
    }

    /** The channel of that type and id, which this user must be a member of. */
    fun queryChannel(channelType: String, channelId: String, request: QueryChannelRequest): Call<Channel> = WorkCall {
        ChannelClient("$channelType:$channelId", this).run {
            requireMember()
            if (request.watch) stateOf(cid).refresh()
            channel()
        }
    }

    /** Registers a push device for this user. */
    fun addDevice(device: PushDevice): Call<Unit> = WorkCall { ChatService.addDevice(user.id, device) }

    fun disconnect() {
        ChatService.putUser(ChatService.user(user.id).copy(online = false))
        if (current === this) current = null
    }

    companion object {
        /** The client of the user connected last, until it disconnects. */
        @Volatile
        var current: ChatClient? = null
            private set

        /** Connects the user; the token must not be blank. */
        fun connectUser(user: User, token: String): Call<ChatClient> = WorkCall {
            // Any non-blank token is accepted here; with the library, Stream's server checks the
            // token against the user.
            require(token.isNotBlank()) { "ChatClient::connectUser() needs a token" }
            ChatService.putUser(user.copy(online = true))
            ChatClient(user).also { current = it }
        }

        /** A push of a new message: the connected user's watched state of its channel catches up. */
        @JvmStatic
        fun handlePushMessage(pushMessage: PushMessage) {
            val cid = "${pushMessage.channelType}:${pushMessage.channelId}"
            if (current != null && ChatService.channel(cid) != null) ChatService.update(cid) { }
        }
    }
}
