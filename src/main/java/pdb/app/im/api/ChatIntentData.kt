/*
 * Carries everything needed to open a chat screen. Being Serializable, it can ride in an Intent or
 * Bundle.
 */
package pdb.app.im.api

import java.io.Serializable
import pdb.app.network.bean.Image
import unnamed.ChatType

/** What opens a chat: the channel (or the group), the peer, and a draft to send. */
data class ChatIntentData(
    val cid: String = "",
    val chatType: ChatType = ChatType.FRIEND,
    val targetUser: ChatUser? = null,
    val groupId: String? = null,
    val token: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val draftText: String? = null,
    val quoteText: String? = null,
    val isUnrepliedFriend: Boolean = false,
    val id: String? = null,
    val source: String? = null,
) : Serializable {
    /**
     * The part after the first colon, e.g. "type:abc" gives "abc"; a cid with no colon is returned
     * whole.
     */
    val channelId: String get() = cid.substringAfter(':')
}

/** A chat's peer. */
data class ChatUser(
    val id: String,
    val coverImage: Image? = null,
    val lastSeen: Long? = null,
    val name: String? = null,
) : Serializable
