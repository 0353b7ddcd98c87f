package unnamed

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.PushMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FetchChannelAction {
    suspend fun fetch(pushMessage: PushMessage): Channel? {
        val chatClient = ChatManager.awaitClient()
        // If the request yields no Channel, the cached one is returned, or null, and the cache is
        // left unchanged.
        val channel = (chatClient.s1(
            pushMessage.channelType,
            pushMessage.channelId,
            cg9()
        ).await() as? k1a.b<*>)?.b() as Channel? ?: return ChatManager.getChannelsCache()[pushMessage.channelCid()]

        // Cache writes happen on the main thread.
        withContext(Dispatchers.Main) {
            ChatManager.getChannelsCache()[channel.cid] = channel
        }

        return channel
    }

    fun getChannelImageUrl(channel: Channel): String {
        return channel.otherUser()?.image ?: ""
    }
}
