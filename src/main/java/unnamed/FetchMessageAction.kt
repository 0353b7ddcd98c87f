package unnamed

import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.PushMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FetchMessageAction {
    suspend fun fetch(pushMessage: PushMessage) : Message? {
        // Runs on the IO dispatcher. Returns null when the result holds no Message.
        return withContext(Dispatchers.IO){
            val chatClient = ChatManager.awaitClient()
            (chatClient.O0(pushMessage.messageId).await() as? k1a.b<*>)?.b() as Message?
        }
    }
}
