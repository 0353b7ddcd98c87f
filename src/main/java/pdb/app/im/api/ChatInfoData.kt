/*
 * Holds the server's answer about a chat and the body that asks for it. toChatIntentData turns the
 * answer into what opens the chat.
 */
package pdb.app.im.api

import pdb.app.repo.user.UserItem
import unnamed.ChatType
import unnamed.toChatUser

/** The chat that the server found (or made) with a user or a service: the peer, the channel and the chat token. */
data class ChatInfoData(val targetUser: UserItem, val chatChannelInfo: ChatChannelInfo, val token: String?) {
    /**
     * Only cid, type, peer and token are filled; the other ChatIntentData fields keep their
     * defaults.
     */
    fun toChatIntentData(): ChatIntentData = ChatIntentData(
        cid = chatChannelInfo.channelID,
        chatType = chatChannelInfo.type,
        targetUser = targetUser.toChatUser(),
        token = token,
    )
}

/** The channel of a chat; [channelID] is its cid. */
data class ChatChannelInfo(val type: ChatType, val channelID: String)

data class ChatInfoBody(val serviceID: String?, val targetUID: String?, val createIfNotExist: Boolean)
