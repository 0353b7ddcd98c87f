/*
 * Shared chat plumbing: a process-wide coroutine scope, the single connected Stream ChatClient,
 * and helpers the chat screens call. ChatClientProvider keeps the client in a state flow.
 * clientFlow reuses that client for the signed-in user or connects with the session token, and
 * connect marks ChatManager as initialised. The remaining members are independent utilities:
 * unlock and read reports to the server, a polling loader, channel queries, emoji splitting,
 * retries for Stream calls and message sending.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.channel.ChannelClient
import io.getstream.chat.android.client.channel.state.ChannelState
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ChannelData
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.User
import io.getstream.result.Result
import io.getstream.result.call.Call
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.ToastHelpersKt
import pdb.app.common.UserContext
import pdb.app.im.api.GroupInfo
import pdb.app.network.ApiError
import pdb.app.repo.paperplane.PaperPlane
import com.bumptech.glide.load.ImageHeaderParser

/** A scope for work that outlives any screen. */
object AppScope : CoroutineScope {
    /**
     * SupervisorJob keeps one failed child from cancelling the others; children run on the main
     * thread unless they switch dispatchers.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main
}

/** What a chat connection needs of a user. */
interface ChatCredentials {
    fun cover(): String?
    fun id(): String
    fun token(): String
    fun username(): String
}

/** The connected chat client. */
object ChatClientProvider {
    private val client = MutableStateFlow<ChatClient?>(null)

    /** Connects the user of the credentials; the flow emits the client. */
    fun connect(credentials: ChatCredentials): Flow<ChatClient> = flow {
        // This is a cold flow, so every collection connects again. A null cover becomes an empty
        // image string.
        val user = User(credentials.id(), credentials.username(), credentials.cover().orEmpty())
        val result = ChatClient.connectUser(user, credentials.token()).await()
        // On failure the error is turned into toThrowable's exception and the flow throws it.
        val connected = result.getOrNull() ?: throw result.errorOrNull()!!.toThrowable()
        // A different previous client is disconnected before it is replaced; the same instance is
        // kept as it is.
        client.value?.takeIf { it !== connected }?.disconnect()
        client.value = connected
        ChatManager.isInitialized().set(true)
        emit(connected)
    }

    /** The client of the signed-in user, connected with the session's token when it is not yet. */
    fun clientFlow(): Flow<ChatClient> = flow {
        val session = UserContext.get()
        // The stored client is reused only when its user id equals the session uid, so a switched
        // account connects again.
        val current = client.value?.takeIf { it.user.id == session.uid }
        // These credentials carry no cover, and first() takes connect's single emission.
        emit(current ?: connect(object : ChatCredentials {
            override fun cover(): String? = null
            override fun id(): String = session.uid
            override fun token(): String = session.token
            override fun username(): String = session.username
        }).first())
    }
}

/** The states of messages that outlive a chat screen, by message id. */
object ChatCache {
    private val states = HashMap<String, Any>()

    fun messageStates(): MutableMap<String, Any> = states
}

class ChatHelper

/** Unlocks an expired chat, with coins when allowed; no coins open the coin shop. */
class ChatUnlocker(private val scope: CoroutineScope) {
    /**
     * runCatching turns every failure, including the exception from checkError, into a logged
     * warning, so the Job always ends normally.
     */
    fun unlock(cid: String, allowConsumeCoin: Boolean, source: String): Job = scope.launch {
        runCatching {
            val result = callApi(CoinApi::class.java) { it.unlockChat(CoinApi.UnlockBody(cid, allowConsumeCoin, source)) }
            // On E40646 the coin shop opens before checkError throws that same error.
            if (result.error.code == "E40646") Router.showBuyCoins()
            result.error.checkError()
        }.onFailure { it.printWarning() }
    }
}

/** Reports each read once, through the server. */
class ReadReporter(private val scope: CoroutineScope, private val onReported: () -> Unit) {
    private val reported = HashSet<ReadEvent>()

    fun report(event: ReadEvent) {
        // ReadEvent equality covers key, messageId and tag; a repeated event returns here before
        // any request is made.
        if (!reported.add(event)) return
        scope.launch {
            runCatching { callApi(pdb.app.im.api.IMAPI::class.java) { it.reportRead(event) }.error.checkError() }
                .onSuccess { onReported() }
                .onFailure { reported.remove(event); it.printWarning() }
        }
    }
}

/** While started, loads the newer messages every few seconds, after loading the previous page once. */
class ScrollLoader(private val onLoadNext: () -> Unit, private val onLoadPrevious: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The runnable reposts itself after each load, so loads repeat every PERIOD until stop removes
     * it.
     */
    private val tick = object : Runnable {
        override fun run() {
            onLoadNext()
            handler.postDelayed(this, PERIOD)
        }
    }

    fun start() {
        // Clearing first keeps a second start from queuing two ticks.
        stop()
        // The previous page loads at once; the first newer load comes one PERIOD, 3000 ms, later.
        onLoadPrevious()
        handler.postDelayed(tick, PERIOD)
    }

    fun stop() = handler.removeCallbacks(tick)

    private companion object {
        const val PERIOD = 3000L
    }
}

/** Queries on a chat channel's state. */
object ChatChannelUtils {
    /**
     * Returns the first member that is not me, or null when every member is me or none are loaded.
     */
    fun peerUser(state: ChannelState): User? = state.members.value.firstOrNull { !UserContext.isMe(it.userId) }?.user

    /** A request that the other member has not accepted yet. */
    fun isPending(state: ChannelState): Boolean = state.channelData.value.extraData["pending"] == true

    fun isSuperChat(state: ChannelState): Boolean = state.channelData.value.extraData["superChat"] == true

    fun hobby(data: ChannelData): String? = data.extraData["hobby"] as? String
}

object LocaleHelper {
    fun defaultLanguage(): String = Locale.getDefault().language
}

object LocalTexts {
    fun acceptRequest(): String? = AppContext.get().getString(pdb.app.wording.R.string.chat_accept_request)
}

object DateUtils {
    /** Times within ten minutes share a date header. */
    fun isClose(a: Long, b: Long): Boolean = abs(a - b) < 10 * 60_000L
}

object TimeUtils {
    /** Messages within two minutes form one group. */
    fun isSameTimeGroup(a: Long, b: Long): Boolean = abs(a - b) < 2 * 60_000L
}

/** Splits a text into emoji and runs of other text. */
object TextParser {
    class Part(val text: String, val isEmoji: Boolean)

    /**
     * Walks the text by code point, gathering consecutive non-emoji code points in plain and
     * flushing them as one part when an emoji starts or the text ends. For example, a, U+1F600, b
     * gives plain a, emoji U+1F600, plain b. An empty text gives an empty list.
     */
    fun parse(text: String): List<Part> {
        val parts = ArrayList<Part>()
        val plain = StringBuilder()
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            var end = i + Character.charCount(cp)
            if (isEmoji(cp)) {
                // joiners, variation selectors and skin tones stay with their emoji
                while (end < text.length) {
                    val next = text.codePointAt(end)
                    // A joiner takes the code point after it, whatever that is; a joiner at the
                    // very end is not taken and falls to plain text.
                    if (next == 0x200D && end + 1 < text.length) end += 1 + Character.charCount(text.codePointAt(end + 1))
                    else if (next in 0xFE00..0xFE0F || next in 0x1F3FB..0x1F3FF) end += Character.charCount(next)
                    else break
                }
                // Pending plain text is emitted before the emoji, which keeps the parts in order.
                if (plain.isNotEmpty()) parts += Part(plain.toString(), false).also { plain.clear() }
                parts += Part(text.substring(i, end), true)
            } else {
                plain.appendCodePoint(cp)
            }
            i = end
        }
        if (plain.isNotEmpty()) parts += Part(plain.toString(), false)
        return parts
    }

    /**
     * Only these three ranges start an emoji, so anything else at the start of a run is plain,
     * even a joiner.
     */
    private fun isEmoji(cp: Int) = cp in 0x1F000..0x1FAFF || cp in 0x2600..0x27BF || cp in 0x2B00..0x2BFF
}

fun randomId(): String = UUID.randomUUID().toString()

/** The mime type of an image format (an ImageType name); JPEG when it is not known. */
fun mimeTypeOf(format: String?): String =
    ImageHeaderParser.ImageType.entries.firstOrNull { it.name == format }?.mime()?.takeIf { it != "unknown" } ?: "image/jpeg"

fun Throwable.printError() = AppLog.error(throwable = this)

fun Throwable.printWarning() = AppLog.warn { toString() }

/** Throws the server's error as an ApiException when there is one. */
fun ApiError?.checkError() {
    // A null error or an empty code counts as success and returns without throwing.
    if (this != null && code.isNotEmpty()) throw ApiException(this)
}

/**
 * A null result from default also becomes the empty string.
 */
fun String?.ifNullOrEmpty(default: () -> String?): String = if (isNullOrEmpty()) default().orEmpty() else this

/** Reminds the user to turn notifications on, when they are off. */
fun showNotificationHint(@StringRes text: Int, scene: String) {
    // Returns before both the toast and the tracking when notifications are already on.
    if (NotificationManagerCompat.from(AppContext.get()).areNotificationsEnabled()) return
    ToastHelpersKt.showWarningText(AppToast.Companion, AppContext.get().getString(text))
    track("notificationHint") { putString("scene", scene) }
}

/** Asks for a review of the app (a deep link: the project holds no screen for it). */
fun requestAppReview() {
    Router.tryRoute("pdb:///app_review")
}

/** A call that is tried up to three times. */
fun <T : Any> Call<T>.withRetry(): Call<T> = object : Call<T> {
    override fun execute(): Result<T> {
        var result = this@withRetry.execute()
        // Retrying stops at the first result that is not a Failure, so there are at most three
        // executes.
        repeat(2) { if (result is Result.Failure) result = this@withRetry.execute() }
        return result
    }

    // Runs the retried execute on the calling thread and hands its result straight to the
    // callback.
    override fun enqueue(callback: Call.Callback<T>) = callback.onResult(execute())
}

/** Enqueues the call; a failure is only logged. */
fun <T : Any> Call<T>.enqueueQuietly() = enqueue { result -> result.errorOrNull()?.let { AppLog.warn { it.message } } }

suspend fun ChannelClient.sendMessageAndWait(message: Message): Message {
    val result = sendMessage(message).await()
    // On failure this throws toThrowable's exception, which is the carried cause or else a
    // ChatException of the message.
    return result.getOrNull() ?: throw result.errorOrNull()!!.toThrowable()
}

/**
 * Each send gets a fresh random UUID as its id, and null mentions become an empty list.
 */
suspend fun ChannelClient.sendTextMessage(text: String, replyMessageId: String?, mentions: List<String>?): Message =
    sendMessageAndWait(
        Message(id = randomId(), cid = cid, text = text, replyMessageId = replyMessageId,
            mentionedUsersIds = mentions.orEmpty().toMutableList()),
    )

/** A request that I sent and that waits for the other member's reply. */
fun ChannelState.isPendingReply(): Boolean = ChatChannelUtils.isPending(this) && UserContext.isMe(channelData.value.createdBy.id)

/**
 * True only for channels without a groupId and with exactly two loaded members.
 */
fun ChannelState.isOneToOne(): Boolean = channelGroupId() == null && members.value.size == 2

fun ChannelState.isIrlChat(): Boolean = channelData.value.extraData["irl"] == true

fun ChannelState.channelGroupId(): String? = channelData.value.extraData["groupId"] as? String

fun Channel.isCurrentUserBanned(): Boolean? = members.firstOrNull { UserContext.isMe(it.userId) }?.banned

/**
 * The image URL serves as the attachment image and is also stored in extraData, where a null URL
 * becomes an empty string.
 */
fun PaperPlane.toAttachment(): Attachment = Attachment(
    type = "paper_plane",
    imageUrl = imageUrl,
    extraData = mutableMapOf("planeImageUrl" to imageUrl.orEmpty(), "fromUsername" to fromUsername, "content" to content),
)

fun List<*>.toLoadState(): LoadState = if (isEmpty()) LoadState.EMPTY else LoadState.SUCCESS

fun GroupInfo.roleOf(uid: String): String? = members.firstOrNull { it.userId == uid }?.role
