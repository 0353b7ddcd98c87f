/*
 * Stands in for Stream's channel client (io.getstream:stream-chat-android-client, not served): one
 * user's operations on a channel of the chat stand-in (ChatService). A member that is banned may
 * not send; only the sender may edit or delete a message.
 */
package io.getstream.chat.android.client.channel

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.ChatService
import io.getstream.chat.android.client.channel.state.ChannelState
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import io.getstream.result.call.Call
import io.getstream.result.call.WorkCall
import java.util.Date

class ChannelClient internal constructor(val cid: String, private val client: ChatClient) {
    private val me get() = client.user.id

    internal fun requireMember() {
        val channel = ChatService.channel(cid) ?: throw IllegalStateException("Channel $cid does not exist")
        check(me in channel.memberRoles) { "Not a member of $cid" }
    }

    internal fun channel(): Channel = synchronized(ChatService) {
        val c = ChatService.channel(cid)!!
        Channel(cid, c.extraData["image"] as? String ?: "", ChatService.user(c.createdBy), c.members(), c.extraData.toMap())
    }

    /** Watches the channel (made with this user as its creator when there is none). */
    fun watch(): Call<Channel> = WorkCall {
        ChatService.createChannel(cid, me, emptyList())
        requireMember()
        client.stateOf(cid).refresh()
        channel()
    }

    /** This user's state of the channel; the channel must be watched. */
    fun state(): ChannelState = client.stateOf(cid)

    fun sendMessage(message: Message): Call<Message> = WorkCall {
        requireMember()
        check(me !in ChatService.channel(cid)!!.banned) { "You are banned in $cid" }
        // Stream's channel client uploads each attachment's file to the chat service before it
        // sends the message; this stub uploads nothing. It points assetUrl, and imageUrl for an
        // image that has none, at the local file's file: URI. It sets fileSize to the file's
        // length cut to Int, and fails the call when the upload is not an existing regular file.
        val attachments = message.attachments.map { a ->
            val file = a.upload ?: return@map a
            check(file.isFile) { "Upload ${file.name} failed" }
            val url = file.toURI().toString()
            a.copy(upload = null, fileSize = file.length().toInt(), imageUrl = a.imageUrl ?: url.takeIf { a.type == "image" }, assetUrl = url)
        }
        ChatService.addMessage(cid, me, message.copy(attachments = attachments.toMutableList()))
    }

    fun updateMessage(message: Message): Call<Message> = WorkCall {
        ChatService.update(cid) {
            val i = messages.indexOfFirst { it.id == message.id }
            check(i >= 0 && messages[i].user.id == me) { "Only the sender may edit a message" }
            messages[i] = messages[i].copy(text = message.text, extraData = message.extraData)
            messages[i]
        }
    }

    fun deleteMessage(messageId: String, hard: Boolean = false): Call<Message> = WorkCall {
        ChatService.update(cid) {
            val i = messages.indexOfFirst { it.id == messageId }
            check(i >= 0 && messages[i].user.id == me) { "Only the sender may delete a message" }
            val deleted = messages[i].copy(deletedAt = Date(), text = "", attachments = mutableListOf())
            if (hard) messages.removeAt(i) else messages[i] = deleted
            deleted
        }
    }

    fun sendReaction(reaction: Reaction, enforceUnique: Boolean = false): Call<Reaction> = WorkCall {
        requireMember()
        val mine = reaction.copy(userId = me, user = ChatService.user(me))
        react(reaction.messageId) { list -> (if (enforceUnique) list.filter { it.userId != me } else list).filter { it.userId != me || it.type != reaction.type } + mine }
        mine
    }

    fun deleteReaction(messageId: String, reactionType: String): Call<Message> = WorkCall {
        react(messageId) { list -> list.filterNot { it.userId == me && it.type == reactionType } }
    }

    private fun react(messageId: String, change: (List<Reaction>) -> List<Reaction>): Message = ChatService.update(cid) {
        val i = messages.indexOfFirst { it.id == messageId }
        check(i >= 0) { "No message $messageId" }
        val reactions = change(messages[i].latestReactions)
        messages[i] = messages[i].copy(latestReactions = reactions, reactionCounts = reactions.groupingBy { it.type }.eachCount())
        messages[i]
    }

    fun markRead(): Call<Unit> = WorkCall {
        requireMember()
        ChatService.update(cid) { reads[me] = Date() }
    }

    fun updatePartial(set: Map<String, Any> = emptyMap()): Call<Channel> = WorkCall {
        requireMember()
        ChatService.update(cid) { extraData.putAll(set) }
        channel()
    }

    /** Hides the channel from this user's list; with [clearHistory] its messages until now too. */
    fun hide(clearHistory: Boolean = false): Call<Unit> = WorkCall {
        ChatService.update(cid) {
            hiddenFor += me
            if (clearHistory) clearedAt[me] = Date()
        }
    }

    /** Shows one page more of older messages. */
    fun loadOlder(): Call<Channel> = WorkCall {
        val state = client.stateOf(cid)
        if (!state.endOfOlderMessages.value) state.shown += ChannelState.PAGE
        state.refresh()
        channel()
    }

    /** Reads the latest messages again. */
    fun loadNewer(): Call<Channel> = WorkCall {
        client.stateOf(cid).refresh()
        channel()
    }
}
