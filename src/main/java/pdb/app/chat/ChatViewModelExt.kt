package pdb.app.chat

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.channel.ChannelClient
import io.getstream.chat.android.client.channel.state.ChannelState
import io.getstream.chat.android.models.Message
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import pdb.app.common.UserContext
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.ChatUser
import pdb.app.im.api.IMAPI
import pdb.app.im.api.Relation
import unnamed.BadgeUser
import unnamed.ChatClientProvider
import unnamed.ChatListItem
import unnamed.channelGroupId
import unnamed.ChatType
import unnamed.CoinApi
import unnamed.InstantChatApi
import unnamed.LoadState
import unnamed.MessageListExtra
import unnamed.UnreadCount
import unnamed.callApi
import unnamed.checkError
import unnamed.detectImageType
import unnamed.extensionWithDot
import unnamed.printError
import unnamed.randomId
import unnamed.sendMessageAndWait
import unnamed.toThrowable
import unnamed.track

/* The chat view model's work on the channel, the server and the list, beside ChatViewModel. */

internal const val TAG = "ChatViewModel"

/** The scope of one open chat; a failed job is logged and leaves the others running. */
internal fun createChatScope(cid: String): CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineName("chat($cid)") + CoroutineExceptionHandler { _, e -> e.printError() })

/** Watches the channel with the client and binds it to the view model. */
internal fun ChatViewModel.watchChannel(cid: String, client: ChatClient): Flow<ChannelState?> = flow {
    val channelClient = client.channel(cid)
    val result = channelClient.watch().await()
    channel = result.getOrNull() ?: throw result.errorOrNull()!!.toThrowable()
    this@watchChannel.channelClient = channelClient
    channelLoaded = true
    emit(channelClient.state())
}

/** The peer's profile for the header. */
internal suspend fun ChatViewModel.observeChatData(cid: String, owner: LifecycleOwner, data: ChatIntentData) {
    data.targetUser?.id?.let { loadTargetProfile(it) }
}

internal suspend fun ChatViewModel.loadTargetProfile(uid: String) {
    val result = chatApi.userProfile(uid)
    result.error.checkError()
    val profile = result.data
    _targetUser.update {
        BadgeUser(profile.id, profile.name, profile.avatar, profile.badges, profile.joinTime, it?.user)
    }
}

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ChatViewModel.collectMembers(flow: Flow<ChannelState>) {
    flow.flatMapLatest { it.members }.collect { members ->
        val me = members.firstOrNull { UserContext.isMe(it.userId) }
        banned = me?.banned
        if (currentChannelState()?.channelGroupId() != null) {
            groupRole = me?.role
            messageListExtra.update { it?.copy(groupMembers = members) }
        }
    }
}

/** Builds the list from the channel's messages and reads whenever one of its inputs changes. */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ChatViewModel.collectMessages(flow: Flow<ChannelState>, isFirst: Boolean, first: Boolean) {
    flow.flatMapLatest { state ->
        combine(state.messages, state.reads, chatType, messageListExtra, _uploadingImages.combine(state.channelData) { _, data -> data }) { messages, reads, type, extra, data ->
            ChatViewModel.MessagesObserverEvent(
                messages, reads, type, extra ?: MessageListExtra(),
                data.extraData["auto_translation_" + userContext.uid] == true, userContext.isPro,
            )
        }
    }.collect { event ->
        val messages = event.messages
        val items = ChatItemsBuilder(
            event.chatType ?: ChatType.FRIEND, event.messageListExtra, this, event.reads,
            messages, event.isProUser, event.enableTranslation,
        ).build()
        latestMessageId = messages.lastOrNull()?.id
        _items.value = items
        if (!messagesLoaded && first) {
            messagesLoaded = true
            emitUpdate { copy(loadState = LoadState.SUCCESS) }
        }
    }
}

/** Reports my read of the latest message once it is read. */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ChatViewModel.collectReadState(flow: Flow<ChannelState>) {
    flow.flatMapLatest { it.reads }.collect { reads ->
        val mine = reads.firstOrNull { UserContext.isMe(it.user.id) } ?: return@collect
        val latest = currentChannelState()?.messages?.value?.lastOrNull() ?: return@collect
        if ((latest.createdAt?.time ?: Long.MAX_VALUE) <= mine.lastRead.time) {
            reportRead(ChatListItem.ReadReceipt(latest.id), "chat")
        }
    }
}

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ChatViewModel.collectUnreadCount(flow: Flow<ChannelState>) {
    flow.flatMapLatest { it.unreadCount }.collect { count ->
        val before = _unreadCount.value.count
        _unreadCount.value = UnreadCount(count, 0)
        if (count > before && messagesLoaded) messageListExtra.update { it?.copy(showNewMessageTip = true) }
    }
}

/** New messages are marked read while the chat is on screen. */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ChatViewModel.observeChannelEvents(flow: Flow<ChannelState>, context: Context, owner: LifecycleOwner, data: ChatIntentData) {
    flow.flatMapLatest { it.unreadCount }.collect { count ->
        if (count > 0 && owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) markRead()
    }
}

/** An accepted request becomes a friend chat; an expired channel an expired chat. */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ChatViewModel.observeChannelUpdates(flow: Flow<ChannelState>) {
    flow.flatMapLatest { it.channelData }.collect { data ->
        when {
            data.extraData["expired"] == true -> _chatType.value = ChatType.EXPIRED
            chatType.value == ChatType.EXPIRED -> _chatType.value = ChatType.FRIEND
            chatType.value == ChatType.REQUEST && data.extraData["pending"] == false -> _chatType.value = ChatType.FRIEND
        }
    }
}

internal suspend fun ChatViewModel.observeIntentExtras(data: ChatIntentData, owner: LifecycleOwner) {
    data.source?.let { source -> track("chatOpen") { putString("source", source) } }
}

internal suspend fun ChatViewModel.syncChannelInfo(force: Boolean, state: ChannelState) {
    if (!force && channelLoaded) return
    val result = requireNotNull(channelClient).watch().await()
    channel = result.getOrNull() ?: throw result.errorOrNull()!!.toThrowable()
}

internal suspend fun ChatViewModel.sendPaidMessage(message: ChatListItem.MessageItem) {
    val client = requireNotNull(channelClient)
    client.sendMessageAndWait(message.message.copy(extraData = (message.message.extraData + ("paid" to true)).toMutableMap()))
    _messageSentEvent.value = randomId()
    onMessageSent()
}

/** Reads the message again from the service; one that never arrived there is sent again. */
internal suspend fun ChatViewModel.loadMessageUpdate(message: Message) {
    val client = ChatClientProvider.clientFlow().first()
    if (client.getMessage(message.id).await().getOrNull() == null) {
        requireNotNull(channelClient).sendMessageAndWait(message)
    }
}

internal suspend fun ChatViewModel.applyMessageEdit(message: Message, done: () -> Unit) {
    val result = requireNotNull(channelClient).updateMessage(message).await()
    result.errorOrNull()?.let { throw it.toThrowable() }
    done()
}

internal suspend fun ChatViewModel.requestReportGroupMessage(groupId: String, message: Message) =
    groupApi.messageAction(groupId, message.id, "report")

internal suspend fun ChatViewModel.requestHideGroupMessage(groupId: String, message: Message) =
    groupApi.messageAction(groupId, message.id, "hide")

internal suspend fun ChatViewModel.requestDeleteGroupMessage(groupId: String, message: Message) =
    groupApi.messageAction(groupId, message.id, "delete")

internal suspend fun ChatViewModel.requestReportGroup(groupId: String) = groupApi.reportGroup(groupId)

internal suspend fun ChatViewModel.consumeCoinsForReply(api: CoinApi) =
    api.consumeForReply(CoinApi.ConsumeBody(chatIntentData?.cid.orEmpty()))

internal suspend fun ChatViewModel.fetchFreeQuota(api: CoinApi): Number {
    val result = api.freeQuota()
    result.error.checkError()
    return result.data.quota
}

internal fun ChatViewModel.onRelationLoaded(relation: Relation) {
    _userBlocked.value = relation.blocked
}

/**
 * A group that the user is a member of opens as a group chat. Either way its info then loads
 * (loadGroupInfo, once openGroupChat has written the open's state), which gives the title and asks
 * to join when the user is not a member.
 */
internal suspend fun ChatViewModel.loadGroupChat(watch: Boolean, groupId: String, context: Context, owner: LifecycleOwner, data: ChatIntentData) {
    val result = groupApi.getGroupInfo(groupId)
    result.error.checkError()
    val info = result.data
    _chatType.value = ChatType.GROUP
    if (!info.needWatch) {
        val opened = data.copy(cid = info.groupChat.cid, chatType = ChatType.GROUP)
        chatIntentData = opened
        startChat(context, owner, opened, opened.cid, watch)
    }
}

internal suspend fun ChatViewModel.leaveInstantChat() {
    val id = chatIntentData?.id ?: return
    callApi(InstantChatApi::class.java) { it.leave(id) }.error.checkError()
}

internal suspend fun ChatViewModel.rejectRequestRemote() {
    val uid = requireNotNull(chatIntentData?.targetUser?.id)
    chatApi.rejectRequest(IMAPI.TargetUserID(uid)).error.checkError()
}

internal suspend fun ChatViewModel.dismissRequestConversation(userId: String) {
    requireNotNull(channelClient).hide(false).await().errorOrNull()?.let { throw it.toThrowable() }
}

internal suspend fun ChatViewModel.clearChatHistory() {
    chatApi.clearHistory(IMAPI.ClearBody(requireNotNull(chatIntentData).cid)).error.checkError()
}

internal suspend fun ChatViewModel.clearLocalMessages() {
    _items.value = emptyList()
    localMessageStates.clear()
    handledMessageIds.clear()
}

/** Copies the picked image to the cache with its type and size, then sends it. */
internal suspend fun ChatViewModel.uploadAndSendImage(
    item: ChatListItem.ImageItem?,
    uri: Uri,
    context: Context,
    client: ChannelClient,
    message: Message?,
) {
    val image = item ?: withContext(Dispatchers.IO) {
        val type = uri.detectImageType(context, uri)
        val file = File(context.cacheDir, "chat-" + randomId() + (type?.extensionWithDot() ?: ""))
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        ChatListItem.ImageItem(uri, message, type?.name, Uri.fromFile(file), bounds.outWidth, bounds.outHeight)
    }
    val id = randomId()
    uploadingImageMap[id] = image
    _uploadingImages.value = uploadingImageMap.values.toList()
    sendUploadedImage(id, client, message)
}

internal suspend fun ChatViewModel.loadOlderPage(client: ChannelClient) {
    client.loadOlder().await().errorOrNull()?.let { throw it.toThrowable() }
}

internal suspend fun ChatViewModel.fetchLatestPrompts() = chatApi.latestPrompts()

internal suspend fun ChatViewModel.prefetchChatData() {
    chatIntentData?.targetUser?.id?.let { loadTargetProfile(it) }
}

/** The peer's online state, from the channel's members. */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ChatViewModel.observeOnlineState() {
    channelState.filterNotNull().flatMapLatest { it.members }.collect { members ->
        val peer = members.firstOrNull { !UserContext.isMe(it.userId) }?.user ?: return@collect
        _targetUser.update { it?.copy(user = peer) }
    }
}

internal fun ChatUser.toBadgeUser(): BadgeUser = BadgeUser(id, name, coverImage?.url)
