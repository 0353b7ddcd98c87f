/*
 * Fetches a channel for a push message from the chat client, stores it in the shared channels
 * cache, and falls back to the cached copy when the query does not succeed.
 */
package unnamed

import io.getstream.chat.android.client.api.models.QueryChannelRequest
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.PushMessage
import io.getstream.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FetchChannelAction {
    suspend fun fetch(pushMessage: PushMessage): Channel? {
        val chatClient = ChatManager.awaitClient()
        // Any non-success result, or a null value, returns whatever the cache holds for the push's
        // cid, which may itself be null.
        val channel = (chatClient.queryChannel(
            pushMessage.channelType,
            pushMessage.channelId,
            QueryChannelRequest()
        ).await() as? Result.Success<*>)?.value as Channel? ?: return ChatManager.getChannelsCache()[pushMessage.channelCid()]

        // The cache write runs on the main dispatcher, keeping updates to the shared cache on one
        // thread.
        withContext(Dispatchers.Main) {
            ChatManager.getChannelsCache()[channel.cid] = channel
        }

        return channel
    }

    /**
     * An empty string means no other user image exists, and callers treat it as a reason to use a
     * default icon.
     */
    fun getChannelImageUrl(channel: Channel): String {
        return channel.otherUser()?.image ?: ""
    }
}
