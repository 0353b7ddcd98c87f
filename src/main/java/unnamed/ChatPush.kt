/*
 * Links Firebase pushes to the Stream chat client. A push that passes isStreamChatPush becomes a
 * PushMessage through toPushMessage. channelCid gives the type:id form by which ChatManager's
 * current channel and channel cache are keyed. toDeepLink maps a push intent to the group or chat
 * route.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.PushMessage
import io.getstream.chat.android.models.User
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.first
import pdb.app.common.UserContext

/** Receives what the app's messaging service receives; a message that the listener handles returns true. */
interface FirebaseMessageListener {
    fun onNewToken(token: String)

    fun onMessageReceived(remoteMessage: RemoteMessage): Boolean
}

/** The chat connection as pushes see it: whether a client is connected, the chat on screen, the channels fetched. */
object ChatManager {
    private val initialized = AtomicBoolean(false)
    /**
     * Held as a provider, so each read sees the screen's live value; it is null when no screen has
     * set one.
     */
    private var currentChannel: (() -> String?)? = null
    private val channelsCache = HashMap<String, Channel>()

    /** Set once a chat client has been connected. */
    fun isInitialized(): AtomicBoolean = initialized

    /** The cid of the chat on screen, if any. */
    fun getCurrentChannel(): String? = currentChannel?.invoke()

    fun setCurrentChannel(cid: (() -> String?)?) {
        currentChannel = cid
    }

    /** Channels by cid; read and written on the main thread. */
    fun getChannelsCache(): MutableMap<String, Channel> = channelsCache

    /**
     * Suspends until clientFlow emits, which either reuses a connected client of the signed-in
     * user or connects a new one.
     */
    suspend fun awaitClient(): ChatClient = ChatClientProvider.clientFlow().first().also { initialized.set(true) }
}

/** The signed-in user's name and id as chat pushes compare them. */
object CurrentUser {
    /**
     * Both providers can be replaced; the defaults read UserContext on every call and give null
     * when no user context exists.
     */
    var nameProvider: (() -> String?)? = { UserContext.getOrNull()?.username }
    var idProvider: (() -> String?)? = { UserContext.getOrNull()?.uid }
}

/** A push of a new chat message names the chat service as its sender, and the channel and message. */
fun RemoteMessage.isStreamChatPush(): Boolean =
    data["sender"] == "stream.chat" && data["type"] == "message.new" &&
        listOf("channel_type", "channel_id", "message_id").all { !data[it].isNullOrEmpty() }

/**
 * Call this only after isStreamChatPush returned true, because a missing id or type field throws
 * on the non-null assertion.
 */
fun RemoteMessage.toPushMessage(): PushMessage = PushMessage(
    channelId = data["channel_id"]!!,
    messageId = data["message_id"]!!,
    channelType = data["channel_type"]!!,
    type = data["type"],
    title = notification?.title,
    body = notification?.body,
)

/**
 * For example, type messaging and id 42 give messaging:42.
 */
fun PushMessage.channelCid(): String = "$channelType:$channelId"

/** The screen of a chat push's intent: its group (a group channel's id is the group's) or its channel. */
fun Intent.toDeepLink(): Uri {
    val type = getStringExtra("channel_type")
    val id = getStringExtra("channel_id")
    // A missing extra is written into the link as the text null.
    return Uri.parse(if (type == "group") "pdb:///group/$id" else "pdb:///chat/$type:$id")
}

/**
 * Checks only that the groupId key has a non-null value, whatever that value is.
 */
fun Channel.isGroupChat(): Boolean = extraData["groupId"] != null

fun Channel.isPrivateChat(): Boolean = !isGroupChat() && members.size == 2

fun Channel.otherUser(): User? = members.firstOrNull { !UserContext.isMe(it.userId) }?.user
