/*
 * Stands in for Stream's chat service (not served): the service's state kept in process, that is
 * users, channels with their members, messages, reactions and reads, and which users hid or
 * cleared a channel, and the users' push devices. Every client of the stand-in (ChatClient) works on it; each change refreshes
 * the channel states that watch the channel. The server stand-in (pdb.app.stub.ChatEndpoints)
 * seeds it and changes it where the app's own server is involved (requests, groups).
 */
package io.getstream.chat.android.client

import io.getstream.android.push.PushDevice
import io.getstream.chat.android.client.channel.state.ChannelState
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import io.getstream.chat.android.models.User
import java.util.Date

object ChatService {
    class StoredChannel(val cid: String, val createdBy: String) {
        val memberRoles = LinkedHashMap<String, String>()
        val banned = mutableSetOf<String>()
        val extraData = mutableMapOf<String, Any>()
        val messages = mutableListOf<Message>()
        val reads = mutableMapOf<String, Date>()
        val hiddenFor = mutableSetOf<String>()
        val clearedAt = mutableMapOf<String, Date>()
        internal val states = mutableListOf<ChannelState>()

        fun members(): List<Member> = memberRoles.map { (id, role) -> Member(user(id), role, id in banned) }
    }

    private val users = mutableMapOf<String, User>()
    private val channels = mutableMapOf<String, StoredChannel>()
    private val devices = mutableMapOf<String, MutableList<PushDevice>>()

    @Synchronized
    fun reset() {
        users.clear()
        channels.clear()
        devices.clear()
    }

    @Synchronized
    fun putUser(user: User) {
        users[user.id] = user
    }

    /** Registers a push device (by its token) for the user. */
    @Synchronized
    fun addDevice(userId: String, device: PushDevice) {
        devices.getOrPut(userId) { mutableListOf() }.apply { removeAll { it.token == device.token }; add(device) }
    }

    @Synchronized
    fun devices(userId: String): List<PushDevice> = devices[userId].orEmpty().toList()

    @Synchronized
    fun user(id: String): User = users[id] ?: User(id = id, name = id)

    @Synchronized
    fun channel(cid: String): StoredChannel? = channels[cid]

    @Synchronized
    fun cids(): List<String> = channels.keys.toList()

    @Synchronized
    fun channelOf(messageId: String): String? = channels.values.firstOrNull { c -> c.messages.any { it.id == messageId } }?.cid

    /** The channel of that cid, made by [createdBy] with these members when there is none. */
    @Synchronized
    fun createChannel(cid: String, createdBy: String, memberIds: List<String>): StoredChannel =
        channels.getOrPut(cid) {
            StoredChannel(cid, createdBy).also { c -> (listOf(createdBy) + memberIds).forEach { c.memberRoles[it] = "member" } }
        }

    /** Runs [change] on the stored channel (which must exist), then refreshes its watchers. */
    fun <T> update(cid: String, change: StoredChannel.() -> T): T {
        val (result, states) = synchronized(this) {
            val channel = channels[cid] ?: throw IllegalStateException("Channel $cid does not exist")
            channel.change() to channel.states.toList()
        }
        states.forEach { it.refresh() }
        return result
    }

    /** Adds a message as the service stores it: sent now by [userId], completed. */
    fun addMessage(cid: String, userId: String, message: Message): Message = update(cid) {
        val now = Date()
        message.copy(cid = cid, user = user(userId), createdAt = now, createdLocallyAt = message.createdLocallyAt ?: now,
            syncStatus = SyncStatus.COMPLETED, mentionedUsers = message.mentionedUsersIds.map { user(it) })
            .also { stored -> messages.removeAll { it.id == stored.id }; messages += stored; hiddenFor.clear() }
    }
}
