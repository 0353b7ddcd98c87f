/*
 * Loads the message named by a push's messageId on the IO dispatcher once the chat client is
 * available, returning null when the request does not succeed.
 */
package unnamed

import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.PushMessage
import io.getstream.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FetchMessageAction {
    suspend fun fetch(pushMessage: PushMessage) : Message? {
        return withContext(Dispatchers.IO){
            val chatClient = ChatManager.awaitClient()
            (chatClient.getMessage(pushMessage.messageId).await() as? Result.Success<*>)?.value as Message?
        }
    }
}
