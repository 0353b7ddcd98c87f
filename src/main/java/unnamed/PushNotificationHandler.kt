/*
 * Receives Firebase messages, forwards Stream Chat pushes to ChatClient, and, unless the user is
 * already in that channel, shows an in-app toast built from the cached or freshly fetched channel.
 * Group pushes that seem to mention the user trigger a message fetch so the toast can say who
 * mentioned them. New FCM tokens are registered with every Stream push delegate, but only after
 * ChatManager reports it is initialized.
 */
package unnamed

import com.google.firebase.messaging.RemoteMessage
import io.getstream.android.push.PushDevice
import io.getstream.android.push.PushProvider
import io.getstream.android.push.delegate.PushDelegateProvider
import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import pdb.app.base.toast.AppToast
import pdb.app.im.R
import pdb.app.wording.R as Wording

/**
 * 推送通知事件处理器
 * 
 * 处理 Stream Chat 的推送相关业务逻辑
 */
object PushNotificationHandler : FirebaseMessageListener {

    /**
     * Stream Chat 推送提供者名称
     */
    var PUSH_PROVIDER_NAME = "pdb_firebase"

    /**
     * 处理 RemoteMessage，提取推送消息并处理
     * 
     * @param remoteMessage FCM 推送消息
     * @return 是否为 Stream Chat 的消息推送
     */
    fun handleRemoteMessage(remoteMessage: RemoteMessage): Boolean {
        // Returning false tells the listener that this message was not a Stream Chat push.
        if (remoteMessage.isStreamChatPush()) {
            val pushMessage = remoteMessage.toPushMessage()
            // Every Stream push reaches ChatClient first, whether or not a toast follows.
            ChatClient.handlePushMessage(pushMessage)

            // No toast is shown when the open channel's cid matches the push's cid.
            if (ChatManager.getCurrentChannel() != pushMessage.channelCid()) {
                val notification = remoteMessage.notification
                val title = notification?.title
                // Pushes without a notification block or title still return true but show nothing.
                if (notification != null && title != null) {
                    // The toast work runs in AppScope, so this method returns without waiting for
                    // any network call.
                    AppScope.launch {
                        runCatching {
                            // The cache is tried first, then a fetch capped at 1000 ms; a timeout
                            // or missing channel becomes an exception so the failure branch below
                            // handles it.
                            ChatManager.getChannelsCache()[pushMessage.channelCid()] ?:
                            withTimeoutOrNull(1000L) {
                                FetchChannelAction.fetch(
                                    pushMessage,
                                )
                            } ?:
                            throw RuntimeException("Can't get channel of ${pushMessage.channelCid()}")
                        }.onFailure {
                            // Without a channel, a plain toast uses the default icon and the raw
                            // title and body, and keeps the reply deep link.
                            AppToast.builder()
                                .icon(R.drawable.ic_chat_request)
                                .title(title)
                                .content(notification.body ?: "")
                                .actionText(AppContext.get().getString(Wording.string.common_reply))
                                .deepLink(remoteMessage.toIntent().toDeepLink().toString())
                                .show()
                        }.getOrNull()?.also { channel ->
                            val message = if (channel.isGroupChat()) {
                                // The message is fetched only in group chats when the body
                                // contains "@" followed by the current user's name, for example
                                // "@amy".
                                if (notification.body?.contains("@${CurrentUser.nameProvider?.invoke()}") == true) {
                                    runCatching {
                                        // A timeout after 2000 ms or an error leaves the message
                                        // null, so the content falls back to the notification
                                        // body.
                                        withTimeoutOrNull(2000L) { FetchMessageAction.fetch(pushMessage) }
                                    }.getOrNull()
                                } else null
                            } else null

                            // The "mentioned you" text needs the fetched message to list the
                            // current user's id among its mentioned users.
                            val content = if (message?.mentionedUsers?.any {
                                    it.id == CurrentUser.idProvider?.invoke()
                                } == true
                            ) {
                                "${message?.user?.name} mentioned you"
                            } else {
                                notification.body
                            }

                            AppToast.builder()
                                .also { builder ->
                                    val url = channel.image.ifNullOrEmpty { FetchChannelAction.getChannelImageUrl(channel) }
                                    // An empty URL means neither the channel nor the other user
                                    // has an image.
                                    if (url.isEmpty()) {
                                        builder.icon(R.drawable.ic_chat_request)
                                    } else {
                                        builder.iconUrl(url, if (channel.isPrivateChat()) 25 else 0)
                                        builder.showAsAvatar(true)
                                    }
                                }
                                .also { builder ->
                                    if (content.isNullOrEmpty()) {
                                        // With no body to show, "PDB" becomes the title and the
                                        // notification title moves into the content.
                                        builder.title("PDB")
                                        builder.content(title)
                                    } else {
                                        builder.title(title)
                                        builder.content(content)
                                    }
                                }
                                .actionText(AppContext.get().getString(Wording.string.common_reply))
                                .deepLink(remoteMessage.toIntent().toDeepLink().toString())
                                .trackParams(
                                    mapOf(
                                        "name" to "inAppNotifyOpen",
                                        "label" to "stream.io"
                                    )
                                )
                                .show()
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * 注册推送设备到 Stream Chat
     * 
     * @param token FCM 设备 token
     * @param providerName 推送提供者名称，默认为 PUSH_PROVIDER_NAME
     */
    fun registerPushDevice(token: String, providerName: String? = PUSH_PROVIDER_NAME) {
        // The same token is registered with each delegate; a null providerName passed explicitly
        // throws at the non-null assertion.
        PushDelegateProvider.delegates.forEach {
            it.registerPushDevice(
                PushDevice(
                    token,
                    PushProvider.FIREBASE,
                    providerName!!
                )
            )
        }
    }

    // ==================== FirebaseMessageListener 接口实现 ====================
    
    /**
     * 收到新 Token
     */
    override fun onNewToken(token: String) {
        // Tokens that arrive before ChatManager is initialized are not registered here.
        if (!ChatManager.isInitialized().get()) return
        // 有新Token时，需要将Token注册到StreamChat
        registerPushDevice(token)
    }

    /**
     * 是否处理收到的消息
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage): Boolean {
        // Whether the message counts as handled depends only on it being a Stream Chat push.
        return handleRemoteMessage(remoteMessage)
    }

}
