/*
 * Immutable state holders for the chat screens. ChatListItem is the closed set of rows that the
 * message list shows, and each subclass carries only what its row needs. MessageItem derives its
 * time and date flag from the wrapped Stream Message. ReadEvent is the value whose equality
 * ReadReporter uses to report each read once.
 */
package unnamed

import android.net.Uri
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import io.getstream.chat.android.models.User
import java.util.Date

/** The kind of a chat. */
enum class ChatType { REQUEST, FRIEND, GROUP, INSTANT, EXPIRED }

/** The chat screen's state. */
data class ChatPageState(
    val title: String? = null,
    val subtitle: String? = null,
    val loadState: LoadState = LoadState.NONE,
    val actionState: LoadState = LoadState.NONE,
    val readMinCount: Int = 0,
    val banned: Boolean = false,
    val paperPlaneSent: Boolean = false,
)

/** The paid-reply state: the free sends left and whether a paid send is running. */
data class SendQuotaState(val state: LoadState = LoadState.NONE, val hasQuota: Boolean = false, val quota: Int = 0)

/** A chat request's state. */
data class RequestState(val accepted: Boolean, val rejected: Boolean, val loading: Boolean)

data class UnreadCount(val count: Int, val mentions: Int)

data class PromptListState(val prompts: List<Any> = emptyList(), val loadState: LoadState = LoadState.NONE)

/** What the message list shows besides the messages. */
data class MessageListExtra(
    val showNewMessageTip: Boolean = false,
    val userItem: pdb.app.repo.user.User? = null,
    val fromOnboarding: Boolean = false,
    val connectedThrough: String? = null,
    val fromContacts: Any? = null,
    val knownSource: Any? = null,
    val suggested: Any? = null,
    val groupMembers: List<Member>? = null,
    val sharedHobby: String? = null,
    val hideReadReceipt: Boolean? = null,
)

/** An item that can be sent again. */
interface IChatMessage

/** The items of the chat list. */
sealed class ChatListItem {
    /**
     * Only fromOnboarding has a default, so the other three flags must always be given.
     */
    data class UserHeader(
        val user: pdb.app.repo.user.User,
        val fromOnboarding: Boolean = false,
        val isInstant: Boolean,
        val isCreatorPro: Boolean,
        val showMoreInfo: Boolean,
    ) : ChatListItem()

    data class InstantCallOut(val id: String, val emoji: String, val title: String, val desc: String) : ChatListItem()

    data class Notice(val fromContacts: Boolean, val suggested: Boolean, val text: String? = null) : ChatListItem()

    /**
     * Not a list row itself; it is carried inside SystemMessage.greet.
     */
    data class JoinGreet(val code: Int, val text: String, val message: Message)

    data class SystemMessage(val id: String, val text: String, val style: String?, val greet: JoinGreet?) : ChatListItem()

    /**
     * status takes message.syncStatus once, at construction. A copy with a new message keeps the
     * old status unless status is passed too.
     */
    data class MessageItem(
        val message: Message,
        val isMine: Boolean = false,
        val showCreator: Boolean = false,
        val type: Int = 0,
        val readBy: User? = null,
        val labels: List<String> = emptyList(),
        val status: SyncStatus = message.syncStatus,
        val emojiCount: Int = 0,
        val isInstant: Boolean = false,
        val showImage: Boolean = false,
        val canTranslate: Boolean = false,
        val translation: String? = null,
        val roles: String? = null,
        val isRead: Boolean = false,
        val isLastIncoming: Boolean = false,
    ) : ChatListItem(), IChatMessage {
        /**
         * Uses the server creation time first, then the local creation time, then 0. showDate only
         * tests this value for being above 0 and compares with no other message.
         */
        val time: Long get() = (message.createdAt ?: message.createdLocallyAt)?.time ?: 0L

        /** Messages with a time get a date header when it is far from the one before. */
        val showDate: Boolean get() = time > 0L
    }

    /** An image being prepared and sent. */
    data class ImageItem(
        val uri: Uri,
        val replyMessage: Message?,
        val format: String?,
        val compressedUri: Uri,
        val width: Int,
        val height: Int,
    ) : ChatListItem(), IChatMessage

    data class DateHeader(val date: Date) : ChatListItem()

    /**
     * text and isFree have defaults, so a receipt can be made from the message id alone.
     */
    data class ReadReceipt(val messageId: String, val text: String = "", val isFree: Boolean = false) : ChatListItem()

    data class ReadingFooter(val text: String) : ChatListItem()

    data class ExpiredFooter(val text: String, val highlight: String) : ChatListItem()

    data class BannerItem(
        val title: String,
        val emoji: String,
        val desc: String,
        val tips: String?,
        val skip: String?,
        val type: BannerType,
    ) : ChatListItem() {
        enum class BannerType { SentReqSupper, ReceivedReq }
    }

    data class RequestPlaceholder(val text: String) : ChatListItem()
}

/** The peer of a chat, as the chat header shows it. */
data class BadgeUser(
    val userId: String,
    val name: String? = null,
    val avatar: String? = null,
    val badges: List<String>? = null,
    val joinTime: Long? = null,
    val user: User? = null,
)

/** A finished voice recording: a file: uri and its length in seconds. */
class RecordResult(val uri: Uri, val duration: Number)

/** A read to report, once per key and message. */
data class ReadEvent(val key: String, val messageId: String, val tag: String)

/**
 * Each type carries the string key it is reported under; ChatRead uses chat_read.
 */
enum class ReportType(val key: String) { ChatRead("chat_read") }
