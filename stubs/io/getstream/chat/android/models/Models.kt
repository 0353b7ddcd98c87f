/*
 * Stands in for Stream chat's models (io.getstream:stream-chat-android-core, not served): users,
 * channels, members, messages, attachments, reactions and reads. Only the fields that the app and
 * the chat stand-in use.
 */
package io.getstream.chat.android.models

import java.io.File
import java.util.Date

data class User(
    val id: String = "",
    val name: String = "",
    val image: String = "",
    val online: Boolean = false,
    val extraData: Map<String, Any> = emptyMap(),
)

data class Attachment(
    val type: String? = null,
    val mimeType: String? = null,
    val fileSize: Int = 0,
    val name: String? = null,
    val title: String? = null,
    val text: String? = null,
    val imageUrl: String? = null,
    val thumbUrl: String? = null,
    val assetUrl: String? = null,
    val originalWidth: Int? = null,
    val originalHeight: Int? = null,
    val upload: File? = null,
    val extraData: MutableMap<String, Any> = mutableMapOf(),
)

data class Reaction(
    val messageId: String = "",
    val type: String = "",
    val userId: String = "",
    val user: User? = null,
)

/**
 * Stream's own SyncStatus also has a SYNC_NEEDED value, which this stub leaves out.
 */
enum class SyncStatus { COMPLETED, AWAITING_ATTACHMENTS, IN_PROGRESS, FAILED_PERMANENTLY }

data class Message(
    val id: String = "",
    val cid: String = "",
    val text: String = "",
    val type: String = "regular",
    val user: User = User(),
    val attachments: MutableList<Attachment> = mutableListOf(),
    val extraData: MutableMap<String, Any> = mutableMapOf(),
    val replyMessageId: String? = null,
    val replyTo: Message? = null,
    val mentionedUsersIds: MutableList<String> = mutableListOf(),
    val mentionedUsers: List<User> = emptyList(),
    val shadowed: Boolean = false,
    val syncStatus: SyncStatus = SyncStatus.IN_PROGRESS,
    val createdAt: Date? = null,
    val createdLocallyAt: Date? = null,
    val deletedAt: Date? = null,
    val reactionCounts: Map<String, Int> = emptyMap(),
    val latestReactions: List<Reaction> = emptyList(),
)

data class Member(val user: User, val role: String? = null, val banned: Boolean = false) {
    val userId: String get() = user.id
}

data class ChannelUserRead(val user: User, val lastRead: Date)

data class ChannelData(
    val cid: String,
    val createdBy: User,
    val extraData: Map<String, Any> = emptyMap(),
)

data class Channel(
    val cid: String = "",
    val image: String = "",
    val createdBy: User = User(),
    val members: List<Member> = emptyList(),
    val extraData: Map<String, Any> = emptyMap(),
)

/** A chat push as the app's messaging service receives it. */
data class PushMessage(
    val channelId: String,
    val messageId: String,
    val channelType: String,
    val type: String? = null,
    val title: String? = null,
    val body: String? = null,
)
