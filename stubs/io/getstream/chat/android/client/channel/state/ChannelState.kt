/*
 * Stands in for Stream's channel state (io.getstream:stream-chat-android-state, not served): one
 * user's observable view of a channel of the chat stand-in (ChatService), refreshed on each change.
 * It shows the latest messages, one page more for each older page loaded.
 */
package io.getstream.chat.android.client.channel.state

import io.getstream.chat.android.client.ChatService
import io.getstream.chat.android.models.ChannelData
import io.getstream.chat.android.models.ChannelUserRead
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ChannelState internal constructor(val cid: String, private val userId: String) {
    internal var shown = PAGE

    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    private val _members = MutableStateFlow<List<Member>>(emptyList())
    private val _reads = MutableStateFlow<List<ChannelUserRead>>(emptyList())
    private val _unreadCount = MutableStateFlow(0)
    private val _endOfOlderMessages = MutableStateFlow(false)
    private val _channelData = MutableStateFlow(ChannelData(cid, ChatService.user(userId)))

    val messages: StateFlow<List<Message>> = _messages
    val members: StateFlow<List<Member>> = _members
    val reads: StateFlow<List<ChannelUserRead>> = _reads
    val unreadCount: StateFlow<Int> = _unreadCount
    val endOfOlderMessages: StateFlow<Boolean> = _endOfOlderMessages
    val channelData: StateFlow<ChannelData> = _channelData

    /** Reads the channel again from the service. */
    internal fun refresh() = synchronized(ChatService) {
        val channel = ChatService.channel(cid) ?: return
        val clearedAt = channel.clearedAt[userId]?.time ?: Long.MIN_VALUE
        val all = channel.messages.filter { (it.createdAt?.time ?: 0) > clearedAt }
        val lastRead = channel.reads[userId]?.time ?: Long.MIN_VALUE
        _messages.value = all.takeLast(shown).map { m -> m.copy(replyTo = m.replyMessageId?.let { id -> all.find { it.id == id } }) }
        _endOfOlderMessages.value = all.size <= shown
        _members.value = channel.members()
        _reads.value = channel.reads.map { (id, date) -> ChannelUserRead(ChatService.user(id), date) }
        _unreadCount.value = all.count { it.user.id != userId && (it.createdAt?.time ?: 0) > lastRead }
        _channelData.value = ChannelData(cid, ChatService.user(channel.createdBy), channel.extraData.toMap())
    }

    companion object {
        const val PAGE = 30
    }
}
