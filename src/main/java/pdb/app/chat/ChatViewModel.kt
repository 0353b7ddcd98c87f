/*
 * Runs one chat screen. It opens a direct or group channel by getting a chat client, watching the
 * channel, and feeding each ChannelState into the flows the UI observes. It sends text, images,
 * audio, GIFs and music through the current ChannelClient. Coroutines started through launchInChat
 * run in a per-chat scope that openChat replaces, so opening another chat cancels the previous
 * chat's work, and launchInChat must not run before the first openChat. Sends first pass
 * interceptSend, which may accept a pending request and stops non-pro users at the free message
 * limit; a successful send then calls onMessageSent. Page status goes through emitUpdate into
 * _pageState, while request, quota, reply and unread data each have their own flow.
 */
package pdb.app.chat

import android.content.Context
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import androidx.core.net.toFile
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ChannelUserRead
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.router.Router
import pdb.app.base.span.MentionSpan
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showFailure
import pdb.app.base.toast.showSuccess
import pdb.app.base.toast.showText
import pdb.app.chat.instant.InstantChatManager
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.common.giphy.GiphyContent
import pdb.app.common.track.Track
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.GroupApi
import pdb.app.im.api.IMAPI
import pdb.app.im.api.JoinGroupBody
import pdb.app.im.api.fetchRelation
import pdb.app.repo.deezer.IMusic
import pdb.app.repo.irl.formatTitle
import pdb.app.repo.paperplane.PaperPlane
import pdb.app.wording.R
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.AppContext
import unnamed.AppLogger
import unnamed.AppScope
import unnamed.BadgeUser
import io.getstream.result.Result
import unnamed.ChatCache
import io.getstream.chat.android.client.channel.ChannelClient
import io.getstream.chat.android.client.channel.state.ChannelState
import unnamed.ChatClientProvider
import unnamed.ChatCredentials
import unnamed.ChatHelper
import unnamed.ChatListItem
import unnamed.ChatPageState
import unnamed.ChatType
import unnamed.ChatUnlocker
import unnamed.CoinApi
import unnamed.DateUtils
import unnamed.IChatMessage
import unnamed.InstantChatApi
import unnamed.LoadState
import unnamed.LocalTexts
import unnamed.MessageListExtra
import unnamed.PromptListState
import unnamed.ReadEvent
import unnamed.ReadReporter
import unnamed.RecordResult
import unnamed.RemoteConfig
import unnamed.ReportType
import unnamed.RequestState
import unnamed.ScrollLoader
import unnamed.SendQuotaState
import unnamed.UnreadCount
import unnamed.channelGroupId
import unnamed.checkError
import unnamed.enqueueQuietly
import unnamed.handleError
import unnamed.ifNullOrEmpty
import unnamed.isCurrentUserBanned
import unnamed.isIrlChat
import unnamed.isOneToOne
import unnamed.isPendingReply
import unnamed.mimeTypeOf
import unnamed.originalException
import unnamed.printError
import unnamed.printWarning
import unnamed.randomId
import unnamed.reportError
import unnamed.requestAppReview
import unnamed.roleOf
import unnamed.sendMessageAndWait
import unnamed.sendTextMessage
import unnamed.showNotificationHint
import unnamed.toAttachment
import unnamed.toLoadState
import unnamed.toThrowable
import unnamed.toast
import unnamed.track
import unnamed.trackEvent
import unnamed.callApi
import unnamed.withRetry

class ChatViewModel : UserViewModel() {

    /**
     * Job from interceptSend that emits the two placeholder sent events; each new send attempt
     * cancels and replaces it, so only the latest sequence finishes.
     */
    private var mockSendJob: Job? = null

    /**
     * Collection of the target user's relation flow; loadRelation cancels it before starting
     * another, so only one collection stays alive.
     */
    internal var relationJob: Job? = null

    /**
     * Scope for all work of the open chat. openChat replaces it, and openChat and onCleared cancel
     * it. It is null until the first openChat, so launchInChat throws IllegalArgumentException
     * from requireNotNull before then.
     */
    private var chatScope: CoroutineScope? = null

    /**
     * Client for the open channel. While it is null, the send, reaction, resend and markRead calls
     * return without doing anything.
     */
    internal var channelClient: ChannelClient? = null

    var channelLoaded = false
        internal set

    var chatIntentData: ChatIntentData? = null
        internal set

    /**
     * Consulted by isBanned only when banned is null.
     */
    internal var channel: Channel? = null

    /**
     * Intent data carrying draft or quote text that applyDraft sends once; null when there is
     * nothing to send.
     */
    private var draftIntentData: ChatIntentData? = null

    /**
     * Explicit ban flag. When it is non-null, isBanned returns it without checking the channel or
     * the member list.
     */
    internal var banned: Boolean? = null

    /**
     * True while an instant chat is joined. startChat sets it for INSTANT chats, and
     * resetInstantFlag or quitInstantChat clear it. onCleared leaves the instant chat only while
     * it is still true.
     */
    internal var instantActive = false

    /**
     * Invoked in startChat's channel flow right after applyDraft, on the first non-null
     * ChannelState.
     */
    internal var onFirstChannelState: (() -> Unit)? = null

    var isQuitting = false

    /**
     * Set by openChat when the intent marks an unreplied friend; while it is true, onMessageSent
     * tracks a reply event after each send.
     */
    internal var unrepliedFriend: Boolean? = null

    var requestAccepted = false
        internal set

    internal var latestMessageId: String? = null

    /**
     * Running sum of message costs. onCleared reports the integer average msgCostTotal /
     * msgCostCount, e.g. 900 over 4 messages gives 225.
     */
    internal var msgCostTotal = 0L

    /**
     * Number of costs summed into msgCostTotal; onCleared reports an average only when this is
     * above zero, which avoids a division by zero.
     */
    internal var msgCostCount = 0L

    /**
     * Running older-page load; loadOlderMessages refuses to start another while this is active.
     */
    private var loadOlderJob: Job? = null

    /**
     * True while a markRead request is in flight; further markRead calls then only set
     * markReadPending.
     */
    private var markingRead = false

    /**
     * Set when markRead is called during a request while unread messages exist; the request's
     * callback then issues one more markRead.
     */
    private var markReadPending = false

    var groupRole: String? = null
        internal set

    private var consumeJob: Job? = null

    internal var messagesLoaded = false

    internal var paperPlane: PaperPlane? = null

    /**
     * The unlocker and the read reporter below get viewModelScope, not chatScope, so openChat's
     * scope replacement does not cancel that scope.
     */
    internal val chatUnlocker = ChatUnlocker(viewModelScope)

    internal val readReporter = ReadReporter(viewModelScope) { }

    /**
     * Uses the local text and falls back to the remote config value when the local one is null or
     * empty; it is computed once, on first access.
     */
    val acceptRequestText: String by lazy {
        LocalTexts.acceptRequest().ifNullOrEmpty { RemoteConfig.getString("acceptRequest") }
    }

    /**
     * Read once from remote config, with 5 as the default argument.
     */
    internal val chatReadMin: Long by lazy { RemoteConfig.getLong("chatReadMin", 5L) }

    internal val localMessageStates by lazy { ArrayMap<String, Any>() }

    /**
     * Holds the free-send quota and the progress of a paid send. loadFreeQuota fills hasQuota and
     * quota; consumeCoinsAndSend sets LOADING and sendPaid returns it to NONE.
     */
    internal val _sendQuota = MutableLiveData(SendQuotaState())

    val sendQuota: LiveData<SendQuotaState> = _sendQuota

    internal var enterTime = System.currentTimeMillis()

    internal val globalMessageCache by lazy { ChatCache.messageStates() }

    internal val handledMessageIds = ArraySet<String>()

    private val chatHelper by lazy { ChatHelper() }

    internal val chatApi: IMAPI by lazy { ApiClient.retrofit().create(IMAPI::class.java) }

    internal val groupApi: GroupApi by lazy { ApiClient.retrofit().create(GroupApi::class.java) }

    internal val _targetUser = MutableStateFlow<BadgeUser?>(null)

    val targetUser: StateFlow<BadgeUser?> = _targetUser

    private val _replyMessage = MutableStateFlow<Message?>(null)

    val replyMessage: StateFlow<Message?> = _replyMessage

    /**
     * Gets a new random id after each send attempt, because StateFlow drops a value equal to the
     * current one; interceptSend also pushes mockSent and then mockSentR before the real send
     * completes.
     */
    internal val _messageSentEvent = MutableStateFlow("")

    val messageSentEvent: StateFlow<String> = _messageSentEvent

    internal val _channelState = MutableStateFlow<ChannelState?>(null)

    val channelState: StateFlow<ChannelState?> = _channelState

    internal val messageListExtra = MutableStateFlow<MessageListExtra?>(MessageListExtra())

    internal val _chatTips = MutableStateFlow<List<Any>>(emptyList())

    val chatTips: StateFlow<List<Any>> = _chatTips

    internal val _loadingOlder = MutableLiveData(false)

    val loadingOlder: LiveData<Boolean> = _loadingOlder

    internal val _requestState = MutableStateFlow<RequestState?>(null)

    val requestState: StateFlow<RequestState?> = _requestState

    internal val _userBlocked = MutableStateFlow<Boolean?>(null)

    val userBlocked: StateFlow<Boolean?> = _userBlocked

    internal val _extraState = MutableStateFlow<Any?>(null)

    val extraState: StateFlow<Any?> = _extraState

    /**
     * markRead reads its count to decide whether a queued or conditional read is worth sending.
     */
    internal val _unreadCount = MutableStateFlow(UnreadCount(0, 0))

    val unreadCount: StateFlow<UnreadCount> = _unreadCount

    internal val _chatType = MutableStateFlow<ChatType?>(null)

    val chatType: StateFlow<ChatType?> = _chatType

    internal val _pageState = MutableStateFlow(ChatPageState())

    val pageState: StateFlow<ChatPageState> = _pageState

    /**
     * Loads newer or older pages through whatever channelClient is current when triggered, and
     * does nothing while it is null. It is stopped before each text or image send and in
     * onCleared.
     */
    private val scrollLoader = ScrollLoader(
        onLoadNext = { channelClient?.loadNewer()?.enqueue() },
        onLoadPrevious = { channelClient?.loadOlder()?.enqueue() },
    )

    internal val _prompts = MutableStateFlow(PromptListState())

    val prompts: StateFlow<PromptListState> = _prompts

    /**
     * LinkedHashMap keeps entries in insertion order.
     */
    internal val pendingMessages = LinkedHashMap<String, Any>()

    /**
     * UI copy of uploadingImageMap. It gets a fresh list each time the map changes, so collectors
     * see a new value.
     */
    internal val _uploadingImages = MutableStateFlow<List<ChatListItem.ImageItem>>(emptyList())

    internal val uploadingImageMap = ArrayMap<String, ChatListItem.ImageItem>()

    /**
     * Free message limit that interceptSend applies to non-pro users in one-to-one chats still
     * waiting for a reply.
     */
    val groupMessageLimit: Long by lazy { RemoteConfig.groupFreeMessages() }

    internal val _items = MutableStateFlow<List<ChatListItem>>(emptyList())

    /** The chat list, as ChatItemsBuilder builds it. */
    val items: StateFlow<List<ChatListItem>> = _items

    /**
     * True only while requestState exists and is marked loading; a null state counts as not in
     * flight.
     */
    internal val requestInFlight: Boolean get() = requestState.value?.loading == true

    internal val loadJob: Job? get() = loadOlderJob

    /** Translations shown, by message id. */
    internal val translations = ArrayMap<String, String?>()

    internal val roleMap = ArrayMap<String, String>()

    internal var awaitingMyReply = false

    /** "center_panel" shows a placeholder where the request banner would be. */
    fun getCenterPanel(): String? = RemoteConfig.getString("chatRequestPanel")

    /**
     * Applies the lambda to the current page state and publishes the result. Lambdas that return
     * ChatPageState(...) instead of copy(...) reset every other field to its default.
     */
    internal fun emitUpdate(update: ChatPageState.() -> ChatPageState) {
        _pageState.value = _pageState.value.update()
    }

    /**
     * Does nothing until a channel state has arrived. Failures are only logged when the job
     * completes.
     */
    fun refreshChannelInfo(force: Boolean) {
        val state = currentChannelState() ?: return
        launchInChat { syncChannelInfo(force, state) }.invokeOnCompletion { it?.printError() }
    }

    /**
     * Whether the send succeeds, fails or is cancelled, the quota state goes back to NONE, ending
     * the LOADING set by consumeCoinsAndSend.
     */
    fun sendPaid(message: ChatListItem.MessageItem) {
        launchInChat { sendPaidMessage(message) }.invokeOnCompletion { e ->
            e?.printError()
            _sendQuota.value = _sendQuota.value?.copy(state = LoadState.NONE)
        }
    }

    /**
     * Starts four separate collections of the same channel flow in the chat scope. With the cold
     * flow built in startChat, each collection runs that chain from its source again.
     */
    fun observeChannel(context: Context, flow: Flow<ChannelState>, first: Boolean) {
        observeMembers(flow)
        observeMessages(flow, first)
        launchInChat { collectReadState(flow) }
        launchInChat { collectUnreadCount(flow) }
    }

    fun observeMessages(flow: Flow<ChannelState>, first: Boolean) {
        launchInChat { collectMessages(flow, isFirst = true, first) }
    }

    fun observeMembers(flow: Flow<ChannelState>) {
        launchInChat { collectMembers(flow) }
    }

    /**
     * Writes the flag into the channel's data under a key that ends with the current uid, so each
     * member keeps their own setting. A failure is only logged.
     */
    fun setAutoTranslation(enabled: Boolean) {
        val client = channelClient ?: return
        client.updatePartial(mapOf("auto_translation_" + userContext.uid to enabled)).enqueue { result ->
            if (result is Result.Failure) {
                result.errorOrNull()!!.toThrowable().printError()
            }
        }
    }

    internal fun onMessageSent() {
        // In a request chat, a send by this user quietly accepts the request (loading = false).
        // This is skipped while an accept is already running or while the channel is still pending
        // a reply.
        if (chatType.value == ChatType.REQUEST) {
            val state = requestState.value
            if (state == null || !state.loading) {
                val channelState = currentChannelState()
                if (channelState == null || !channelState.isPendingReply()) {
                    acceptRequest(false)
                }
            }
        }
        if (unrepliedFriend == true) {
            trackEvent("unrepliedFriendReply")
        }
    }

    /**
     * Sent as a reply to the thanked message, so it passes the same checks as any sendText.
     */
    fun sendThanks(msg: ChatListItem.MessageItem) {
        sendText("\u2665\ufe0f Thank you", msg.message)
    }

    /**
     * Ids no longer in the map are ignored, e.g. after sendUploadedImage has removed them.
     */
    internal fun updateUploadingImage(id: String, update: (ChatListItem.ImageItem) -> ChatListItem.ImageItem) {
        val item = uploadingImageMap[id]
        if (item != null) {
            uploadingImageMap[id] = update(item)
            _uploadingImages.value = uploadingImageMap.values.toList()
        }
    }

    fun currentChannelState(): ChannelState? = _channelState.value

    /**
     * Returns true when the message must not be sent because the free message limit is reached.
     */
    internal fun interceptSend(): Boolean {
        // Same request check as onMessageSent, so a request can be accepted before the send; the
        // loading flag set here makes the later check in onMessageSent skip.
        if (chatType.value == ChatType.REQUEST) {
            val state = requestState.value
            if (state == null || !state.loading) {
                val channelState = currentChannelState()
                if (channelState == null || !channelState.isPendingReply()) {
                    acceptRequest(false)
                }
            }
        }
        val channelState = currentChannelState()
        // The limit applies only with a channel state, a non-pro user, a one-to-one chat and a
        // pending reply.
        if (channelState != null && !userContext.isPro && channelState.isOneToOne() && channelState.isPendingReply()) {
            // Counts messages already sent by this user among the loaded messages. With a limit of
            // 3 and three own messages, the count is 3 >= 3, so the fourth send is blocked.
            val sentCount = channelState.messages.value.count { UserContext.isMe(it.user.id) }
            if (sentCount >= groupMessageLimit) {
                return true
            }
            // Below the limit, the page state is replaced by one that carries only readMinCount,
            // set to the limit.
            emitUpdate { ChatPageState(readMinCount = groupMessageLimit.toInt()) }
        }
        // Pushes two placeholder sent events about 30 ms and 80 ms after the call; a quicker next
        // send restarts the sequence.
        mockSendJob?.cancel()
        mockSendJob = launchInChat {
            delay(30L)
            _messageSentEvent.value = "mockSent"
            delay(50L)
            _messageSentEvent.value = "mockSentR"
        }
        return false
    }

    fun syncMessage(message: Message) {
        launchInChat { loadMessageUpdate(message) }
    }

    fun reportRead(item: ChatListItem.ReadReceipt, tag: String) {
        readReporter.report(ReadEvent(ReportType.ChatRead.key, item.messageId, tag))
    }

    fun groupId(): String? {
        // Takes the intent's group id first, then the channel's. Null means the group actions
        // below return early.
        return chatIntentData?.groupId ?: currentChannelState()?.channelGroupId()
    }

    fun resend(context: Context, iChatMessage: IChatMessage) {
        val client = channelClient ?: return
        // A text message is resent as the same Message object. An image runs the full upload path
        // again with its original uri and reply.
        if (iChatMessage is ChatListItem.MessageItem) {
            client.sendMessage(iChatMessage.message).enqueue { result ->
                if (result !is Result.Success) {
                    // On failure the error is toasted and logged. An ApiException cause gets its
                    // own error handling; any other cause gets a generic failure toast.
                    result.errorOrNull()?.toast()
                    AppLogger.error(msg = result.errorOrNull()?.message.toString())
                    val cause = result.errorOrNull()?.originalException()
                    if (cause is ApiException) {
                        cause.error.handleError()
                    } else {
                        AppToast.showFailure()
                    }
                }
            }
        } else if (iChatMessage is ChatListItem.ImageItem) {
            sendImage(context, iChatMessage.uri, iChatMessage.replyMessage, iChatMessage)
        }
    }

    fun reportGroupMessage(message: Message) {
        val groupId = groupId() ?: return
        // An exception from the IO call or checkError ends the coroutine before the success toast
        // and is logged as a warning on completion.
        launchInChat {
            val result = withContext(Dispatchers.IO) { requestReportGroupMessage(groupId, message) }
            result.error.checkError()
            AppToast.showSuccess()
        }.invokeOnCompletion { it?.printWarning() }
    }

    /**
     * Reads and clears the pending reply in one step, so a reply attaches to one message only.
     */
    fun consumeReplyMessage(): Message? {
        val message = _replyMessage.value
        _replyMessage.value = null
        return message
    }

    fun reportGroup() {
        val groupId = groupId() ?: return
        launchInChat {
            // Uses copy, so the rest of the page state is kept while the action moves LOADING,
            // then ERROR or RESET.
            emitUpdate { copy(actionState = LoadState.LOADING) }
            runCatching {
                withContext(Dispatchers.IO) { requestReportGroup(groupId) }.error.checkError()
            }.onFailure {
                AppLogger.warn(throwable = it)
                emitUpdate { copy(actionState = LoadState.ERROR) }
            }.onSuccess {
                emitUpdate { copy(actionState = LoadState.RESET) }
                AppToast.showText(R.string.chat_group_reported_toast)
            }
        }
    }

    fun editMessage(message: Message, done: () -> Unit) {
        launchInChat { applyMessageEdit(message, done) }.invokeOnCompletion { it?.printError() }
    }

    fun acceptRequest(loading: Boolean = true) {
        // Does nothing without a target user. The loading argument only matters when no request
        // state exists yet; an existing state is marked loading either way.
        val targetUid = _targetUser.value?.userId ?: return
        _requestState.update { it?.copy(loading = true) ?: RequestState(false, false, loading) }
        launchInChat {
            var accepted = false
            try {
                val isIrl = channelState.value?.isIrlChat() == true
                val result = chatApi.acceptRequest(IMAPI.TargetUserID(targetUid))
                // When handleError returns true, the coroutine returns early; the finally block
                // still clears loading and leaves accepted false.
                if (result.error.handleError()) {
                    return@launchInChat
                }
                requestAccepted = true
                accepted = true
                _chatType.value = ChatType.FRIEND
                Track.trackAcceptRequest(targetUid)
                if (isIrl) {
                    trackEvent("irlRequestAccept")
                }
            } catch (e: Throwable) {
                AppLogger.exception(TAG, e)
            } finally {
                // accepted is true only when the call got past the error check, so failures and
                // exceptions end with accepted false and loading false.
                _requestState.update { it?.copy(accepted = accepted, loading = false) ?: RequestState(accepted, false, false) }
            }
        }
    }

    fun consumeCoinsAndSend(msg: ChatListItem.MessageItem) {
        // With a free send available, the message goes straight to sendPaid. Otherwise coins are
        // consumed first, and the message is sent only if that step completes without throwing.
        if (UserContext.canSendFree()) {
            _sendQuota.value = _sendQuota.value?.copy(state = LoadState.LOADING)
            sendPaid(msg)
        } else {
            _sendQuota.value = _sendQuota.value?.copy(state = LoadState.LOADING)
            // Only one coin consumption runs at a time; a newer call cancels the older one.
            consumeJob?.cancel()
            consumeJob = launchInChat {
                runCatching {
                    val result = callApi(CoinApi::class.java) { api -> consumeCoinsForReply(api) }
                    // Error code E40646 opens the buy-coins screen before checkError handles the
                    // same error.
                    if (result.error.code == "E40646") {
                        Router.showBuyCoins()
                    }
                    result.error.checkError()
                    // When coins were spent, the new balance is toasted and the free quota is
                    // reloaded only if none is known. When no coins were spent, the quota is
                    // reloaded.
                    if (result.data.coins > 0) {
                        val text = SpannableStringBuilder()
                        text.append(
                            AppContext.get().getString(R.string.balance_change_x, "\ud83e\ude99" + result.data.remain)
                        )
                        AppToast.builder().text(text.toString()).show()
                        val quota = sendQuota.value
                        if (quota == null || quota.quota <= 0) {
                            loadFreeQuota()
                        }
                    } else {
                        loadFreeQuota()
                    }
                }.onSuccess {
                    sendPaid(msg)
                }.onFailure {
                    // Any failure, including cancellation by a newer call, returns the quota state
                    // to NONE without sending.
                    _sendQuota.value = _sendQuota.value?.copy(state = LoadState.NONE)
                }
            }
        }
    }

    /**
     * Also drops the paper plane, so the next text goes out as a plain message.
     */
    fun clearReply() {
        _replyMessage.value = null
        paperPlane = null
    }

    /**
     * Reopens the current chat in the existing scope, without creating a new one. An empty cid
     * with a group id goes through openGroupChat; everything else goes through startChat with
     * watching on.
     */
    fun reload(context: Context, lifecycleOwner: LifecycleOwner) {
        val data = chatIntentData ?: return
        val cid = data.cid
        chatIntentData = data
        val groupId = data.groupId
        if (cid.isEmpty() && !groupId.isNullOrEmpty()) {
            openGroupChat(groupId, context, lifecycleOwner, data, true)
            return
        }
        startChat(context, lifecycleOwner, data, cid, true)
    }

    fun sendAudio(recordResult: RecordResult) {
        val client = channelClient ?: return
        // toFile throws IllegalArgumentException unless the uri has the file scheme, and this
        // happens before interceptSend runs.
        val file = recordResult.uri.toFile()
        if (interceptSend()) return
        val attachment = Attachment(
            mimeType = "audio/aac",
            fileSize = file.length().toInt(),
            type = "audio",
            name = file.name,
            upload = file,
            extraData = mutableMapOf("duration" to recordResult.duration),
        )
        val message = Message(
            id = randomId(),
            cid = client.cid,
            text = "[Audio]",
            attachments = mutableListOf(attachment),
        )
        // Each completion pushes a fresh sent event. On failure the error is toasted and logged,
        // and if the user is banned the page state is replaced with a banned-only state.
        client.sendMessage(message).enqueue { result ->
            _messageSentEvent.value = randomId()
            if (result is Result.Success) {
                onMessageSent()
            } else {
                result.errorOrNull()?.toast()
                AppLogger.error(msg = result.errorOrNull()?.message.toString())
                if (isBanned()) {
                    _pageState.value = ChatPageState(banned = true)
                }
            }
        }
    }

    fun joinGroup(content: String) {
        // Only group chats with an intent group id can join.
        if (chatType.value != ChatType.GROUP) return
        trackEvent("groupChatMessageJoin")
        val gid = chatIntentData?.groupId ?: return
        launchInChat {
            emitUpdate { ChatPageState(actionState = LoadState.LOADING) }
            groupApi.joinGroup(gid, JoinGroupBody(content)).error.checkError()
            emitUpdate { ChatPageState(actionState = LoadState.SUCCESS, loadState = LoadState.SUCCESS) }
        }.invokeOnCompletion {
            emitUpdate { ChatPageState(actionState = LoadState.NONE) }
        }
    }

    /**
     * Returns false when the same chat is already open.
     */
    fun openChat(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        chatIntentData: ChatIntentData,
        isFromNewIntent: Boolean,
    ): Boolean {
        // Same cid: only a new intent's draft or quote is applied, and the channel is not
        // reloaded.
        if (chatIntentData.cid == this.chatIntentData?.cid) {
            if (isFromNewIntent) {
                draftIntentData = if (chatIntentData.draftText.isNullOrEmpty() && chatIntentData.quoteText.isNullOrEmpty()) {
                    null
                } else {
                    chatIntentData
                }
                applyDraft()
            }
            return false
        }
        if (chatIntentData.isUnrepliedFriend) {
            unrepliedFriend = true
        }
        // Clears the previous chat's uploads, then cancels the old scope and creates a new one, so
        // no coroutine of the old chat outlives the switch.
        uploadingImageMap.clear()
        val cid = chatIntentData.cid
        this.chatIntentData = chatIntentData
        val groupId = chatIntentData.groupId
        chatScope?.cancel("Cancel by new chat($cid)")
        chatScope = createChatScope(cid)
        // A group intent without a channel id loads the group first. The free quota is loaded only
        // on the direct path below.
        if (chatIntentData.channelId.isEmpty() && !groupId.isNullOrEmpty()) {
            openGroupChat(groupId, context, lifecycleOwner, chatIntentData, true)
            return true
        }
        startChat(context, lifecycleOwner, chatIntentData, cid, true)
        loadFreeQuota()
        return true
    }

    @OptIn(FlowPreview::class)
    fun startChat(context: Context, owner: LifecycleOwner, data: ChatIntentData, cid: String, watch: Boolean = false) {
        // The draft is kept only when the intent carries draft or quote text.
        var draftData: ChatIntentData? = data
        // Replaces the whole page state with the intent's title and subtitle and a LOADING state.
        emitUpdate { ChatPageState(subtitle = data.subtitle, title = data.title, loadState = LoadState.LOADING) }
        if (data.draftText.isNullOrEmpty() && data.quoteText.isNullOrEmpty()) {
            draftData = null
        }
        draftIntentData = draftData
        _targetUser.value = data.targetUser?.toBadgeUser()
        _chatType.value = data.chatType
        if (data.chatType == ChatType.INSTANT) {
            instantActive = true
        }
        val user = data.targetUser
        // Relation loading and enter tracking happen only when the intent names a target user.
        if (user != null) {
            loadRelation(user.id)
            Track.trackEnterChat(user.id)
        }
        launchInChat { observeChatData(cid, owner, data) }
        var first = true
        val token = data.token
        // With a token in the intent, a client is connected using the current user's cover, id,
        // token and name; without one, the existing client flow is used.
        val clientFlow = if (token != null) {
            ChatClientProvider.connect(object : ChatCredentials {
                override fun cover(): String? = userContext.userInfo.value?.coverUrl()

                override fun id(): String = userContext.uid

                override fun token(): String = token

                override fun username(): String = userContext.username
            })
        } else {
            ChatClientProvider.clientFlow()
        }
        // Each client emission is mapped to a watched channel. Errors are logged and end the flow,
        // and null states are dropped. Every collector runs this cold chain on its own.
        val channelFlow = clientFlow
            .flatMapMerge { watchChannel(cid, it) }
            .catch { it.printError() }
            .filterNotNull()
            .onEach { state ->
                _channelState.value = state
                // first is shared by all collectors of channelFlow, so the draft and the
                // first-state callback run on the first state delivered to any of them and are
                // skipped afterwards.
                if (first) {
                    applyDraft()
                    onFirstChannelState?.invoke()
                }
                first = false
            }
        observeChannel(context, channelFlow, true)
        // Channel events are collected only when watch is true, as reload and openChat pass.
        if (watch) {
            launchInChat { observeChannelEvents(channelFlow, context, owner, data) }
        }
        launchInChat { observeChannelUpdates(channelFlow) }
        launchInChat { observeIntentExtras(data, owner) }
    }

    fun sendGif(giphyContent: GiphyContent) {
        val client = channelClient ?: return
        if (interceptSend()) return
        val messageId = randomId()
        val cid = client.cid
        // The reply is taken after interceptSend, so a blocked send keeps the reply for the next
        // attempt.
        val replyId = consumeReplyMessage()?.id
        val assetUrl = giphyContent.url
        val thumbUrl = giphyContent.thumbUrl(true)
        val imageUrl = giphyContent.url
        val width = giphyContent.originalWidth
        val height = giphyContent.originalHeight
        // The GIF url serves as both asset and image url. The extra data marks the attachment as a
        // GIF and repeats the thumbnail as previewUrl.
        val attachment = Attachment(
            thumbUrl = thumbUrl,
            imageUrl = imageUrl,
            assetUrl = assetUrl,
            mimeType = "image/gif",
            type = "image",
            originalHeight = height,
            originalWidth = width,
            extraData = mutableMapOf("isGiphy" to true, "previewUrl" to giphyContent.thumbUrl(true)),
        )
        val message = Message(
            id = messageId,
            cid = cid,
            text = "[GIF]",
            attachments = mutableListOf(attachment),
            replyMessageId = replyId,
        )
        client.sendMessage(message).enqueue { result ->
            _messageSentEvent.value = randomId()
            if (result is Result.Success) {
                onMessageSent()
            } else {
                result.errorOrNull()?.toast()
                AppLogger.error(msg = result.errorOrNull()?.message.toString())
                if (isBanned()) {
                    _pageState.value = ChatPageState(banned = true)
                }
            }
        }
    }

    fun hideGroupMessage(message: Message) {
        val groupId = groupId() ?: return
        // An exception from the IO call or checkError skips the success toast and is logged as a
        // warning.
        launchInChat {
            val result = withContext(Dispatchers.IO) { requestHideGroupMessage(groupId, message) }
            result.error.checkError()
            AppToast.showSuccess()
        }.invokeOnCompletion { it?.printWarning() }
    }

    fun sendImage(context: Context, uri: Uri, message: Message? = null, item: ChatListItem.ImageItem? = null) {
        val client = channelClient ?: return
        // Auto-loading stops first. The client is captured now and passed to the upload, so the
        // image goes to the channel that was open when the user picked it.
        stopAutoLoad()
        launchInChat { uploadAndSendImage(item, uri, context, client, message) }
    }

    fun isBanned(): Boolean {
        // Decided in order: the explicit flag, then the channel's ban check, then this user's
        // member entry; false when none of them gives an answer.
        return banned
            ?: channel?.isCurrentUserBanned()
            ?: (currentChannelState()?.members?.value?.firstOrNull { UserContext.isMe(it.userId) }?.banned ?: false)
    }

    fun resetChat() {
        launchInChat {
            // Remote clearing on IO and local clearing run at the same time. RESET is emitted only
            // after both finish, and a failure in either ends the coroutine without it.
            val remote = async(Dispatchers.IO) { clearChatHistory() }
            val local = async { clearLocalMessages() }
            remote.await()
            local.await()
            emitUpdate { ChatPageState(actionState = LoadState.RESET) }
        }
    }

    fun isChatEnabled(): Boolean = true

    internal fun sendUploadedImage(id: String, client: ChannelClient, replyMessage: Message?) {
        // The id must still be in the map, or !! throws. The item is removed and the list
        // republished before interceptSend, so a blocked send also drops the image from the
        // uploading list.
        val item = uploadingImageMap.remove(id)!!
        _uploadingImages.value = uploadingImageMap.values.toList()
        if (interceptSend()) return
        AppLogger.debug(TAG) { "sendImage $id" }
        val messageId = randomId()
        val cid = client.cid
        val replyId = replyMessage?.id
        val mimeType = mimeTypeOf(item.format)
        val file = item.compressedUri.toFile()
        val name = item.compressedUri.toFile().name
        val size = item.compressedUri.toFile().length().toInt()
        // Sizes of 1 or less are sent as null; e.g. width 1 becomes null, while 640 stays 640.
        val width = item.width.takeIf { it > 1 }
        val height = item.height.takeIf { it > 1 }
        val attachment = Attachment(
            mimeType = mimeType,
            fileSize = size,
            type = "image",
            name = name,
            originalHeight = height,
            originalWidth = width,
            upload = file,
        )
        val message = Message(
            id = messageId,
            cid = cid,
            text = "[Photo]",
            attachments = mutableListOf(attachment),
            replyMessageId = replyId,
        )
        // Sent with retry. Each result pushes a fresh sent event, and image tracking happens only
        // on success.
        client.sendMessage(message).withRetry().enqueue { result ->
            AppLogger.debug(TAG) { "sendImage result $result" }
            _messageSentEvent.value = randomId()
            if (result is Result.Success) {
                onMessageSent()
                targetUser.value?.userId?.let { Track.trackSendImage(it) }
            } else {
                result.errorOrNull()?.toast()
                AppLogger.error(msg = result.errorOrNull()?.message.toString())
                if (isBanned()) {
                    _pageState.value = ChatPageState(banned = true)
                }
            }
        }
    }

    internal fun loadRelation(targetUserId: String) {
        relationJob?.cancel()
        // Only one relation collection runs. Flow errors are logged, and collection then ends.
        relationJob = launchInChat {
            chatApi.fetchRelation(targetUserId, true)
                .catch { it.printError() }
                .onEach { onRelationLoaded(it) }
                .collect()
        }
    }

    fun launchInChat(block: suspend CoroutineScope.() -> Unit): Job {
        // Throws IllegalArgumentException when no chat has been opened yet.
        val scope = requireNotNull(chatScope)
        return scope.launch(block = block)
    }

    internal fun loadTargetInfo(uid: String) {
        launchInChat { loadTargetProfile(uid) }
    }

    suspend fun quitGroup() {
        InstantChatManager.refresh(true)
        // requireNotNull throws when no group id is known, after the instant chat state has
        // already been refreshed.
        val result = callApi(GroupApi::class.java) { api ->
            api.quitGroup(requireNotNull(groupId()))
        }
        result.error.checkError()
    }

    internal fun loadFreeQuota() {
        launchInChat {
            val count = callApi(CoinApi::class.java) { api -> fetchFreeQuota(api) }.toInt()
            // hasQuota is true for any positive count; e.g. 2 gives hasQuota true with quota 2,
            // and 0 gives false with 0.
            _sendQuota.value = _sendQuota.value?.copy(hasQuota = count > 0, quota = count)
        }
    }

    internal fun openGroupChat(groupId: String, context: Context, owner: LifecycleOwner, data: ChatIntentData, watch: Boolean) {
        launchInChat { loadGroupChat(watch, groupId, context, owner, data) }.invokeOnCompletion { cause ->
            val error = cause?.takeIf { it !is CancellationException }
            if (error != null) {
                // An ApiException whose code starts with E40 resets the action state. Any real
                // error marks loading as failed when watching.
                if (error is ApiException && error.error.code.startsWith("E40")) {
                    emitUpdate { ChatPageState(actionState = LoadState.RESET) }
                }
                if (watch) {
                    emitUpdate { ChatPageState(loadState = LoadState.ERROR) }
                }
            } else {
                emitUpdate { ChatPageState(loadState = LoadState.NONE) }
                if (cause == null) loadGroupInfo()
            }
        }
    }

    fun sendMusic(iMusic: IMusic) {
        val client = channelClient ?: return
        if (interceptSend()) return
        val messageId = randomId()
        val cid = client.cid
        // Text is the music marker followed by the formatted title. A missing artist, preview or
        // cover becomes an empty string in the track map.
        val text = "[Music]" + iMusic.formatTitle()
        val extraData = mutableMapOf<String, Any>(
            "customMessageType" to "musicTrack",
            "musicTrack" to mapOf<String, Any?>(
                "trackID" to iMusic.id,
                "title" to iMusic.musicName,
                "artistName" to (iMusic.artistName ?: ""),
                "previewURL" to (iMusic.url ?: ""),
                "albumCover" to (iMusic.cover ?: ""),
                "provider" to iMusic.provider(),
            ),
        )
        val message = Message(
            id = messageId,
            cid = cid,
            text = text,
            extraData = extraData,
        )
        client.sendMessage(message).enqueue { result ->
            _messageSentEvent.value = randomId()
            if (result is Result.Success) {
                onMessageSent()
            } else {
                result.errorOrNull()?.toast()
                AppLogger.error(msg = result.errorOrNull()?.message.toString())
                if (isBanned()) {
                    _pageState.value = ChatPageState(banned = true)
                }
            }
        }
    }

    fun resetInstantFlag() {
        instantActive = false
    }

    fun ignoreRequest() {
        // Needs an open channel and a target user from the intent.
        if (channelClient == null) return
        val userId = chatIntentData?.targetUser?.id ?: return
        launchInChat {
            _requestState.update { it?.copy(loading = true) ?: RequestState(false, false, true) }
            // Remote rejection on IO and local dismissal run at the same time; tracking happens
            // only after both finish.
            val remote = async(Dispatchers.IO) { rejectRequestRemote() }
            val local = async { dismissRequestConversation(userId) }
            remote.await()
            local.await()
            targetUser.value?.userId?.let { Track.trackIgnoreRequest(it) }
        }.invokeOnCompletion { cause ->
            if (cause != null) {
                val error = cause.takeIf { it !is CancellationException }
                if (error != null) {
                    error.reportError()
                    AppToast.showFailure()
                }
            }
            // rejected is true only when the coroutine finished normally. Cancellation leaves it
            // false without a toast; other errors are reported and toasted.
            _requestState.update { it?.copy(rejected = cause == null, loading = false) ?: RequestState(false, true, false) }
        }
    }

    /**
     * Sends the text handed over with the intent once the channel is ready.
     */
    internal fun applyDraft() {
        val data = draftIntentData
        // The quote comes first, then the draft after a space; e.g. quote "Hi" and draft "there"
        // send "Hi there". Expired chats send nothing.
        if (data != null && chatType.value != ChatType.EXPIRED) {
            val builder = StringBuilder()
            data.quoteText?.let { builder.append(it) }
            data.draftText?.let {
                if (builder.isNotEmpty()) {
                    builder.append(" ")
                }
                builder.append(it)
            }
            val text: CharSequence? = builder.toString().takeIf { it.isNotEmpty() }
            if (text != null) {
                sendText(text)
            }
        }
        // Cleared in every case, so a draft is sent at most once, even if sendText returns false.
        draftIntentData = null
    }

    override fun onCleared() {
        super.onCleared()
        // Paging and the chat scope stop first. Leaving an instant chat is therefore launched in
        // AppScope rather than in the cancelled chat scope.
        scrollLoader.stop()
        chatScope?.cancel("Cancel by onCleared called")
        // One branch at most runs. An active instant chat that has not exited is left; a friend
        // chat shows the notification hint; any other instant chat asks for an app review when it
        // has no loaded messages.
        if (chatType.value == ChatType.INSTANT && instantActive &&
            InstantChatManager.state.value != InstantChatManager.Status.EXIT
        ) {
            AppScope.launch { leaveInstantChat() }
        } else if (chatType.value == ChatType.FRIEND) {
            showNotificationHint(R.string.open_notification_by_chat_alert_hint, scene = "exit_friend_channel")
        } else if (chatType.value == ChatType.INSTANT) {
            val messages = currentChannelState()?.messages?.value
            if (messages == null || messages.size <= 0) {
                requestAppReview()
            }
        }
        // The average cost is tracked only when at least one cost was counted.
        if (msgCostCount > 0L) {
            track("chatMsgAvgCost") {
                putLong("cost", msgCostTotal / msgCostCount)
            }
        }
    }

    fun toggleReaction(reaction: Reaction, remove: Boolean) {
        // Sent without a result callback; does nothing without a channel client.
        val client = channelClient ?: return
        if (remove) {
            client.deleteReaction(reaction.messageId, reaction.type).enqueueQuietly()
        } else {
            client.sendReaction(reaction, false).enqueueQuietly()
        }
    }

    /** Answers whether the text goes out: not without a channel, nor past the free limit. */
    fun sendText(content: CharSequence, message: Message? = null): Boolean {
        // true means the send was launched, not that it succeeded.
        val client = channelClient ?: return false
        stopAutoLoad()
        if (interceptSend()) return false
        launchInChat {
            val spanned = content as? Spanned
            // Mention user ids come from MentionSpan spans when the content is Spanned; plain
            // strings give null.
            val mentions = spanned?.getSpans(0, spanned.length, MentionSpan::class.java)?.mapNotNull { it.userId }
            try {
                val plane = paperPlane
                // Without a paper plane the text goes through sendTextMessage. With one, a full
                // message carrying the plane attachment is sent and awaited, and the plane is
                // cleared only after that succeeds.
                if (plane == null) {
                    client.sendTextMessage(content.toString(), message?.id, mentions)
                } else {
                    val planeMessage = Message(
                        id = randomId(),
                        cid = client.cid,
                        text = content.toString(),
                        attachments = mutableListOf(plane.toAttachment()),
                        mentionedUsersIds = mentions?.toMutableList() ?: mutableListOf(),
                        replyMessageId = message?.id,
                    )
                    client.sendMessageAndWait(planeMessage)
                    paperPlane = null
                    emitUpdate { ChatPageState(paperPlaneSent = true) }
                }
                // Tracking, the sent event and onMessageSent follow only a send that did not
                // throw.
                targetUser.value?.userId?.let { Track.trackSendText(it, content.length) }
                _messageSentEvent.value = randomId()
                onMessageSent()
            } catch (e: Throwable) {
                // A banned user gets the banned page state. Cancellation is otherwise ignored; any
                // other error is reported and toasted.
                if (isBanned()) {
                    AppLogger.exception(TAG, e)
                    _pageState.value = ChatPageState(banned = true)
                } else if (e !is CancellationException) {
                    e.reportError()
                    AppToast.showFailure()
                }
            }
        }
        return true
    }

    suspend fun deleteChat() {
        InstantChatManager.refresh(true)
        // Throws when no channel is open. The channel is then hidden with its history cleared, and
        // the call suspends until the request completes.
        val client = requireNotNull(channelClient)
        client.hide(true).await()
    }

    /**
     * Returns true when no older page is requested.
     */
    fun loadOlderMessages(): Boolean {
        // Returns true without loading when there is no cid, a load is running, or the end of
        // older messages has been reached; false means a new page request started.
        val cid = chatIntentData?.cid ?: return true
        if (_loadingOlder.value == true) {
            return true
        }
        if (currentChannelState()?.endOfOlderMessages?.value == true) {
            _loadingOlder.value = false
            return true
        }
        if (loadOlderJob?.isActive == true) {
            return true
        }
        val job = launchInChat {
            _loadingOlder.value = true
            // Takes the first client, gets the channel client for the cid and loads one older
            // page. The loading flag is cleared on completion, whatever the outcome.
            ChatClientProvider.clientFlow()
                .take(1)
                .map { client -> client.channel(cid) }
                .collectLatest { loadOlderPage(it) }
        }
        job.invokeOnCompletion { _loadingOlder.value = false }
        loadOlderJob = job
        return false
    }

    fun deleteMessage(message: Message) {
        val groupId = currentChannelState()?.channelGroupId()
        // Other users' messages in a group chat are deleted through the group API. Own messages,
        // and any message outside a group, go through the chat client with hard delete off.
        if (!groupId.isNullOrEmpty() && !UserContext.isMe(message.user.id)) {
            launchInChat {
                withContext(Dispatchers.IO) { requestDeleteGroupMessage(groupId, message) }
            }
        } else {
            channelClient?.deleteMessage(message.id, false)?.enqueue { result ->
                if (result is Result.Failure) {
                    result.errorOrNull()?.toast()
                    AppToast.showFailure()
                }
            }
        }
    }

    fun loadPrompts() {
        launchInChat {
            runCatching {
                // While fetching, shows the prompts in memory, or else the cached response, with
                // LOADING. On success the fresh list replaces them and is saved to the cache.
                var cached: List<Any> = _prompts.value.prompts
                if (cached.isEmpty()) {
                    cached = Cache.load<List<Any>>(true, Cache.Type.RESPONSE, "ChatLatestPrompts") ?: emptyList()
                }
                _prompts.value = _prompts.value.copy(cached, LoadState.LOADING)
                val cursor = withContext(Dispatchers.IO) { fetchLatestPrompts() }
                cursor.error.checkError()
                val list = cursor.data.result ?: emptyList()
                _prompts.value = PromptListState(list, list.toLoadState())
                Cache.save(list, Cache.Type.RESPONSE, "ChatLatestPrompts")
            }.onFailure {
                it.printWarning()
                val value = _prompts.value
                // On failure, ERROR shows only when there is nothing to display; otherwise NONE
                // keeps the old list visible.
                _prompts.value = value.copy(loadState = if (value.prompts.isEmpty()) LoadState.ERROR else LoadState.NONE)
            }
        }
    }

    fun setReplyMessage(message: Message) {
        // Expired chats accept no reply target.
        if (chatType.value == ChatType.EXPIRED) return
        _replyMessage.value = message
    }

    fun unlockChat(cid: String, allowConsumeCoin: Boolean = false) {
        launchInChat {
            chatUnlocker.unlock(cid, allowConsumeCoin, "chat")
        }
    }

    fun prefetch() {
        launchInChat { prefetchChatData() }
    }

    /**
     * Returns the time to show above [newMsg], or null when it is close to [oldMessage].
     */
    internal fun displayDate(newMsg: Message, oldMessage: Message?): Date? {
        // The first message shows its server time, or its local time when the server time is
        // missing.
        if (oldMessage == null) {
            return newMsg.createdAt ?: newMsg.createdLocallyAt
        }
        // A later message without a server time shows none. If only the previous message lacks
        // one, the new time shows; otherwise DateUtils.isClose decides.
        val createdAt = newMsg.createdAt ?: return null
        val oldCreatedAt = oldMessage.createdAt ?: return createdAt
        if (!DateUtils.isClose(createdAt.time, oldCreatedAt.time)) {
            return createdAt
        }
        return null
    }

    fun markRead(onlyIfUnread: Boolean = false) {
        val client = channelClient ?: return
        // While a request is running, a call with unread messages queues one follow-up; a call
        // without unread messages is dropped.
        if (markingRead) {
            if (unreadCount.value.count > 0) {
                markReadPending = true
            }
            return
        }
        if (onlyIfUnread && unreadCount.value.count <= 0) {
            return
        }
        markingRead = true
        // The callback clears the busy flag before checking the pending flag, so the follow-up
        // call, which has onlyIfUnread false, is sent rather than queued again.
        client.markRead().enqueue { result ->
            markingRead = false
            if (result is Result.Failure) {
                AppLogger.debug { result.errorOrNull()?.message ?: "mark chat read error" }
            }
            if (markReadPending) {
                markReadPending = false
                markRead()
            }
        }
    }

    fun refreshOnlineState() {
        launchInChat {
            // Runs as a child of a chat-scope coroutine, so switching chats cancels it too.
            launch { observeOnlineState() }
        }
    }

    fun clearNewMessageTip() {
        // Assumes messageListExtra is non-null, which holds unless something sets it to null.
        messageListExtra.update { it!!.copy(showNewMessageTip = false) }
    }

    fun startAutoLoad() {
        scrollLoader.start()
    }

    fun quitInstantChat() {
        val id = chatIntentData?.id ?: return
        launchInChat {
            // isQuitting is set before the request. If leave throws, the error is reported,
            // forceLeave is tried with its own failure ignored, and ERROR is shown before the
            // steps below still run.
            isQuitting = true
            emitUpdate { copy(actionState = LoadState.LOADING) }
            val result = runCatching {
                ApiClient.retrofit().create(InstantChatApi::class.java).leave(id)
            }
            val error = result.exceptionOrNull()
            if (error != null) {
                error.reportError()
                runCatching {
                    ApiClient.retrofit().create(InstantChatApi::class.java).forceLeave(id)
                }
                emitUpdate { copy(actionState = LoadState.ERROR) }
            }
            // A completed leave whose body carries an error goes to checkError before
            // instantActive is cleared, the manager refreshed and RESET emitted.
            result.getOrNull()?.error?.checkError()
            instantActive = false
            InstantChatManager.refresh(true)
            emitUpdate { copy(actionState = LoadState.RESET) }
        }
    }

    fun stopAutoLoad() {
        scrollLoader.stop()
    }

    suspend fun blockTarget(): Unit? = withContext(Dispatchers.IO) {
        // Throws when the intent names no target user. The blocked flag is set only after the API
        // call; the result is Unit from tracking, or null when targetUser holds no user id.
        val targetId = chatIntentData?.targetUser?.id ?: throw RuntimeException("No target user info")
        chatApi.blockUser(IMAPI.TargetUserID(targetId)).error.checkError()
        _userBlocked.update { true }
        targetUser.value?.userId?.let { Track.trackBlock(it) }
    }

    fun loadGroupInfo() {
        launchInChat {
            // Throws when no group id is known. The user's role comes from the group data, and the
            // page state is replaced with the group name and REQUEST_NEXT when the group needs
            // watching, SUCCESS otherwise.
            val result = groupApi.getGroupInfo(requireNotNull(groupId()))
            result.error.checkError()
            groupRole = result.data.roleOf(userContext.uid)
            emitUpdate {
                val loadState = if (result.data.needWatch) LoadState.REQUEST_NEXT else LoadState.SUCCESS
                ChatPageState(title = result.data.groupChat.name, loadState = loadState)
            }
        }
    }

    /**
     * Snapshot of everything the message list is rebuilt from; as a data class it compares by
     * value, so equal snapshots can be told apart from changed ones.
     */
    data class MessagesObserverEvent(
        val messages: List<Message>,
        val reads: List<ChannelUserRead>,
        val chatType: ChatType?,
        val messageListExtra: MessageListExtra,
        val enableTranslation: Boolean,
        val isProUser: Boolean,
    )
}
