/*
 * Turns a channel's message list and member read states into the ordered rows a chat screen
 * renders, as one `ChatListItem` list. `build` works in stages: header rows that depend on the
 * chat type, at most one source notice, then one pass over the messages that adds date headers and
 * message rows and holds back my unsynced messages. Later passes rewrite rows in place: a reader
 * marker on one of my messages and an `isLastIncoming` flag on one received row. After those come
 * a read receipt, the held-back messages, footers and request banners. Along the way it writes
 * shared state into `ChatViewModel`: the role cache, `awaitingMyReply`, build-time counters and a
 * prompt load.
 */
package pdb.app.chat

import android.os.SystemClock
import io.getstream.chat.android.models.ChannelUserRead
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import pdb.app.common.IRLUserMoreInfoParts
import pdb.app.common.UserContext
import pdb.app.wording.R
import unnamed.AppLogger
import unnamed.ChatChannelUtils
import unnamed.ChatListItem
import unnamed.ChatType
import unnamed.ChatUserUtils
import unnamed.ContextHolder
import unnamed.MessageListExtra
import unnamed.TextParser
import unnamed.TimeUtils

/**
 * Each instance works on one snapshot of messages and reads, and each call to `build` creates a
 * new list. Every `build` call changes view-model fields, so two calls count twice in the timing
 * totals.
 */
internal class ChatItemsBuilder(
    private val chatType: ChatType,
    private val msgListExtra: MessageListExtra,
    private val viewModel: ChatViewModel,
    private val reads: List<ChannelUserRead>,
    private val messages: List<Message>,
    private val isProUser: Boolean,
    private val enableTranslation: Boolean,
) {
    /**
     * Builds the list items shown in the chat for [messages].
     */
    suspend fun build(): List<ChatListItem> {
        // Elapsed realtime is used so that wall-clock changes during the build cannot distort the
        // measured cost added at the end.
        val start = SystemClock.elapsedRealtime()
        return ArrayList<ChatListItem>().apply {
            // My messages whose status is not `COMPLETED` collect here rather than in the main
            // list, so they always appear after the read receipt and under their own date header.
            val unsentMessages: ArrayList<ChatListItem.MessageItem> = ArrayList()
            // Group chats get no user header and no instant call-out; every other chat type gets
            // them.
            if (chatType != ChatType.GROUP) {
                val userItem = msgListExtra.userItem
                if (userItem != null) {
                    val fromOnboarding = msgListExtra.fromOnboarding
                    val isInstant = chatType == ChatType.INSTANT
                    // A missing target user or missing nested user counts as not pro.
                    val isChannelCreatorPro =
                        viewModel.targetUser.value
                            ?.user
                            ?.let {
                                ChatUserUtils.isProUser(
                                    it
                                )
                            } ?: false
                    add(
                        ChatListItem.UserHeader(
                            userItem,
                            fromOnboarding,
                            isInstant,
                            isChannelCreatorPro,
                            IRLUserMoreInfoParts.shouldShow(viewModel.userContext),
                        )
                    )
                } else {
                    // 1-1 IRL
                    viewModel.targetUser.value?.let {
                        // With no user item in the extra, a minimal user is assembled from the
                        // target user's id, avatar, name, badges and join time, and every other
                        // field is empty, null or false. If the target user is also null, no
                        // header is added.
                        val user =
                            pdb.app.repo.user.User(
                                it.userId,
                                "",
                                it.avatar,
                                null,
                                it.name,
                                null,
                                null,
                                null,
                                false,
                                it.badges,
                                it.joinTime,
                                null,
                            )
                        val isChannelCreatorPro = it.user?.let { u -> ChatUserUtils.isProUser(u) } ?: false
                        add(
                            ChatListItem.UserHeader(
                                user,
                                isInstant = chatType == ChatType.INSTANT,
                                isCreatorPro = isChannelCreatorPro,
                                showMoreInfo = IRLUserMoreInfoParts.shouldShow(viewModel.userContext),
                            )
                        )
                    }
                }
                // The call-out shows when the peer id cannot be found, as well as when the
                // more-info parts have not yet been shown for that peer.
                if (chatType == ChatType.INSTANT) {
                    val channelCreatorId = viewModel.currentChannelState()?.let { ChatChannelUtils.peerUser(it) }?.id
                    if (channelCreatorId == null || !IRLUserMoreInfoParts.hasShown(channelCreatorId)) {
                        add(
                            ChatListItem.InstantCallOut(
                                "instantCallOut",
                                "🧡",
                                ContextHolder.current().getString(R.string.instant_chat_guide_title),
                                ContextHolder.current().getString(R.string.instant_chat_call_out_desc),
                            )
                        )
                    }
                }
            }
            // The checks run in order and only the first one that matches adds a notice:
            // `connectedThrough`, then `fromContacts`, then `knownSource`, then `suggested`.
            val connectedThrough = msgListExtra.connectedThrough
            if (connectedThrough != null) {
                add(ChatListItem.Notice(false, false, ContextHolder.app().getString(R.string.chat_connected_through_x, connectedThrough)))
            } else if (msgListExtra.fromContacts != null) {
                add(ChatListItem.Notice(true, false, ContextHolder.app().getString(R.string.chat_from_contacts)))
            } else {
                // `add` returns true, which is not null, so the `suggested` branch runs only when
                // `knownSource` is null.
                msgListExtra.knownSource?.let { add(ChatListItem.Notice(true, false)) }
                    ?: msgListExtra.suggested?.let { add(ChatListItem.Notice(false, true)) }
            }
            // This stays at -1 when no other member has a read state. Then no message with a
            // non-negative time counts as read.
            var lastSeenTimestamp = -1L
            var hasIncomingMessage = false

            // the read state of the other member
            val read = reads.find { u -> u.user.id != UserContext.currentUserId() }
            read?.lastRead?.let { r ->
                lastSeenTimestamp = r.time
            }
            // message of the last date separator
            var lastDateMessage: Message? = null

            // The index refers to the unfiltered `messages` list, and the previous-message lookup
            // below uses that same list.
            messages.forEachIndexed { index, message ->
                if (message.shadowed) {
                    // Shadowed messages produce no row and do not set `hasIncomingMessage`. They
                    // can still be the `previous` neighbour of the next message.
                    return@forEachIndexed
                }
                val messageType =
                    ChatUserUtils.messageType(
                        message,
                    )
                // System messages skip type classification, date headers and the unsent split, and
                // become a `SystemMessage` row at their position.
                when (message.type) {
                    "system" -> {
                        add(
                            ChatListItem.SystemMessage(
                                message.id,
                                message.text,
                                message.extraData["style"] as? String,
                                messageType.takeIf {
                                    it.equals(
                                        "joinGroup",
                                    ) && !UserContext.isMe(ChatUserUtils.joinedUserId(message))
                                }?.let {
                                    ChatListItem.JoinGreet(
                                        1001,
                                        ContextHolder.app().getString(R.string.chat_group_joined_greet),
                                        message,
                                    )
                                },
                            ),
                        )
                    }

                    else -> {
                        // item types: 0 text, 1 image, 2 voice, 3 location, 4 music, 5 award
                        val type =
                            when {
                                // A deleted message is type 0 whatever its custom type or
                                // attachments, and its status is forced to `COMPLETED` below.
                                ChatUserUtils.isDeleted(
                                    message,
                                ) -> {
                                    0
                                }

                                messageType.equals("awardMessage") -> {
                                    5
                                }

                                messageType.equals("musicTrack") -> {
                                    4
                                }

                                // This custom type and the attachments-only fallback below get
                                // codes outside the listed 0–5 range. They are passed through
                                // unchanged.
                                messageType.equals("groupChatInvitation") -> {
                                    2147483637
                                }

                                messageType.equals(
                                    "irlMessage",
                                ) -> {
                                    1
                                }

                                else -> {
                                    // Attachments are checked in priority order. A message with
                                    // both a voice and an image attachment is type 2, and one with
                                    // a location and an image is type 3.
                                    when {
                                        message.attachments.any(ChatUserUtils::isVoice) -> 2
                                        message.attachments.any(ChatUserUtils::isLocation) ->
                                            3

                                        message.attachments.any(ChatUserUtils::isImage) -> 1

                                        // This branch is reached only when no voice, location or
                                        // image attachment exists. Empty text with a text-like
                                        // attachment still counts as text.
                                        message.text.isEmpty() &&
                                            message.attachments.isNotEmpty() -> {
                                            if (message.attachments.any(
                                                    ChatUserUtils::isTextLike,
                                                )
                                            ) {
                                                0
                                            } else {
                                                2147483646
                                            }
                                        }

                                        else -> {
                                            0
                                        }
                                    }
                                }
                            }
                        // The count is non-zero only when every parsed part is an emoji. For
                        // example, three emoji give 3, while two emoji plus a word give 0. An
                        // empty parse gives 0.
                        val emojiCount =
                            if (type == 0) {
                                TextParser
                                    .parse(message.text)
                                    .let { parts ->
                                        val emojis = parts.filter { it.isEmoji }
                                        if (parts.size == emojis.size) {
                                            emojis.size
                                        } else {
                                            0
                                        }
                                    }
                            } else {
                                0
                            }
                        val isMine = UserContext.isMe(message.user.id)
                        val previous = messages.getOrNull(index - 1)
                        // The sender is shown when the row is an award, is the first message,
                        // changes sender, or falls outside the same time group as the raw previous
                        // message.
                        val showCreator =
                            type == 5 || previous == null || message.user.id != previous.user.id ||
                                !TimeUtils.isSameTimeGroup(
                                    ChatUserUtils.timeMillis(message),
                                    ChatUserUtils.timeMillis(previous),
                                )
                        // Avatars are shown only for other people's messages in group chats. The
                        // same flag decides whether roles are looked up.
                        val showImage = !isMine && chatType == ChatType.GROUP
                        val item =
                            ChatListItem.MessageItem(
                                message,
                                isMine,
                                showCreator,
                                type = type,
                                readBy = null,
                                labels =
                                ChatUserUtils.labels(
                                    message,
                                    viewModel.requestInFlight,
                                    viewModel.unrepliedFriend,
                                    viewModel.loadJob,
                                ),
                                status =
                                if (ChatUserUtils.isDeleted(
                                        message,
                                    )
                                ) {
                                    // For an image row, finding an image attachment with a
                                    // positive file size and a URL is enough to treat it as sent,
                                    // even if its own sync status is not complete yet.
                                    SyncStatus.COMPLETED
                                } else if (type == 1) {
                                    message
                                        .attachments
                                        .find {
                                            ChatUserUtils.isImage(
                                                it,
                                            )
                                        }
                                        ?.takeIf { it.fileSize > 0 && !it.imageUrl.isNullOrEmpty() }
                                        ?.let { SyncStatus.COMPLETED }
                                        ?: message.syncStatus
                                } else {
                                    message.syncStatus
                                },
                                emojiCount = emojiCount,
                                isInstant = chatType == ChatType.INSTANT,
                                showImage = showImage,
                                canTranslate =
                                type == 0 && ChatUserUtils.customPartCount(message) <= 0 &&
                                    (
                                        enableTranslation ||
                                            viewModel
                                                .translations[
                                                    message
                                                        .id,
                                                ].isNullOrEmpty()
                                                .not()
                                    ),
                                translation = viewModel.translations[message.id],
                                roles =
                                if (showImage) {
                                    // Roles come from the view model's cache first. On a miss, the
                                    // group member list is searched and any role found is stored
                                    // in the cache for later builds.
                                    viewModel
                                        .roleMap[
                                            message.user.id,
                                        ] ?: msgListExtra.groupMembers?.find {
                                        it.user.id == message.user.id
                                    }?.role?.also {
                                        viewModel.roleMap[message.user.id] = it
                                    }
                                } else {
                                    null
                                },
                                isRead =
                                    isMine && ChatUserUtils.timeMillis(message) <= lastSeenTimestamp,
                            )
                        // Only non-system, non-shadowed messages from others set this flag. It
                        // later decides whether the pending-request footer is shown.
                        hasIncomingMessage = hasIncomingMessage || !isMine
                        // Other people's messages always go into the main list, whatever their
                        // status. Only my own messages can be held back.
                        if (isMine && item.status != SyncStatus.COMPLETED
                        ) {
                            unsentMessages.add(item)
                        } else {
                            // date separator
                            if (item.showDate) {
                                // lastDateMessage moves only when a header is actually added, so
                                // the next displayDate call compares against the last shown separator.
                                viewModel.displayDate(message, lastDateMessage)?.let {
                                    // The stored value is the message itself, not the header text,
                                    // so the next `displayDate` call compares two messages.
                                    lastDateMessage = message
                                    add(ChatListItem.DateHeader(it))
                                }
                            }

                            add(item)
                        }
                    }
                }
            }
            // This is captured before any receipt, unsent message or footer is appended. It is the
            // last synced row, which the receipt and the unsent date header below compare against.
            val lastItem = lastOrNull()
            val firstUnsentMessageItem = unsentMessages.firstOrNull()
            // mark the last read message of mine with the reader
            if (read != null && chatType != ChatType.GROUP && chatType != ChatType.INSTANT) {
                // The marker goes on my latest message that counts as read, which needs the viewer
                // to be pro or the message to carry a free receipt. At most one row is replaced,
                // using `copy` because the row is immutable.
                indexOfLast { item ->
                    item is ChatListItem.MessageItem && item.isMine && item.isRead &&
                        (isProUser || ChatUserUtils.isFreeReceipt(item.message) == true)
                }
                    .takeIf { it >= 0 }
                    ?.let { index ->
                        AppLogger.log { "mark read at $index, lastRead=$lastSeenTimestamp, size=$size" }
                        this[index] = (this[index] as ChatListItem.MessageItem).copy(readBy = read.user)
                    }
            }

            // the last received text or voice message without translation
            indexOfLast { item ->
                item is ChatListItem.MessageItem && !item.isMine && (item.type == 0 || item.type == 2)
            }
                .takeIf { it >= 0 }
                ?.let { index ->
                    val item = this[index] as ChatListItem.MessageItem
                    // The flag is set only when no translation is cached and the row either cannot
                    // be translated or has no translated text of its own. Otherwise the row is
                    // left as it is.
                    if (item.translation.isNullOrEmpty() &&
                        (!item.canTranslate || ChatUserUtils.translatedText(item.message).isNullOrEmpty())
                    ) {
                        this[index] = item.copy(isLastIncoming = true)
                    }
                }

            // chatReadMin is multiplied by MIN (60,000 ms). For example, 30 gives 1,800,000
            // ms, which is 30 minutes.
            if (chatType != ChatType.GROUP && chatType != ChatType.INSTANT && !isProUser &&
                lastItem is ChatListItem.MessageItem &&
                lastItem.isMine &&
                System.currentTimeMillis() - lastItem.time >= viewModel.chatReadMin * MIN &&
                viewModel.messageListExtra.value?.hideReadReceipt != true
            ) {
                // A free-receipt message gets the "not seen" receipt only while the reader's last
                // read time is still older than the message. Any other message gets the "read your
                // message" receipt whenever the earlier conditions hold.
                if (ChatUserUtils.isFreeReceipt(lastItem.message) == true) {
                    if (lastSeenTimestamp < ChatUserUtils.timeMillis(
                            lastItem.message,
                        )
                    ) {
                        add(
                            ChatListItem.ReadReceipt(
                                lastItem.message.id,
                                ContextHolder.current().getString(R.string.chat_read_not_seen),
                                true,
                            ),
                        )
                    }
                } else {
                    add(
                        ChatListItem.ReadReceipt(
                            lastItem.message.id,
                            ContextHolder.current().getString(R.string.chat_x_read_your_message, read?.user?.name ?: "other size"),
                            false,
                        ),
                    )
                }
            }
            // add a time partition
            if (firstUnsentMessageItem != null) {
                (lastItem as? ChatListItem.MessageItem).let {
                    // The date header for the unsent group compares its first message with the
                    // last synced message row, or with null when the list ends in a non-message
                    // row.
                    viewModel.displayDate(firstUnsentMessageItem.message, it?.message)?.let { add(ChatListItem.DateHeader(it)) }
                }
            }
            // Unsent messages always come after any receipt. They still come before footers and
            // banners.
            addAll(unsentMessages)
            if (hasIncomingMessage) {
                // The pending footer needs three things: at least one incoming message, the
                // current user as the channel creator, and a channel that is still pending.
                if (UserContext.isMe(viewModel.channelState.value?.channelData?.value?.createdBy?.id)) {
                    if (viewModel.channelState.value?.let { ChatChannelUtils.isPending(it) } == true) {
                        add(ChatListItem.ReadingFooter(ContextHolder.app().getString(R.string.chat_request_not_ready_to_caht_footer, viewModel.targetUser.value?.name.orEmpty())))
                    }
                }
            }
            // The footer uses the configured expiry duration, and 14 when the chat config has
            // none. The highlighted text is also passed on separately from the full tip string.
            if (chatType == ChatType.EXPIRED) {
                val highlight =
                    ContextHolder.app().getString(
                        R.string.chat_expired_footer_tips_highligh,
                        viewModel.userContext.userConfigs.value.chatConfig?.expiredChannelDuration ?: 14,
                    )
                add(
                    ChatListItem.ExpiredFooter(
                        ContextHolder.app().getString(R.string.chat_expire_footer_tips, highlight),
                        highlight,
                    ),
                )
            }
            // Only friend chats with no image uploads in progress update `awaitingMyReply` and
            // trigger prompt loading.
            if (viewModel._uploadingImages.value.isEmpty() && chatType == ChatType.FRIEND) {
                // count the received messages after the last one of mine, at most 10
                var maxLoop = 10
                // The walk goes backwards over at most 10 received message rows and stops at my
                // first message. Non-message rows are skipped without using up the budget.
                var currentIndex = lastIndex
                while (maxLoop > 0 && currentIndex >= 0) {
                    val item = get(currentIndex)
                    if (item is ChatListItem.MessageItem) {
                        if (item.isMine) {
                            break
                        }
                        maxLoop--
                    }
                    currentIndex--
                }
                viewModel.awaitingMyReply = if (maxLoop > 0 && size > 1) {
                    count { item -> item is ChatListItem.MessageItem } + maxLoop == 10
                } else {
                    true
                }
                // load prompt flow
                viewModel.loadPrompts()
            }
            // Banners are added only for pending request chats whose older messages have not all
            // been loaded yet.
            if (viewModel.currentChannelState()?.endOfOlderMessages?.value != true && chatType === ChatType.REQUEST && viewModel.currentChannelState()?.let {
                    ChatChannelUtils.isPending(
                        it,
                    )
                } == true
            ) {
                val isSuperChat = viewModel.currentChannelState()?.let { ChatChannelUtils.isSuperChat(it) } == true
                // The shared hobby from the extra takes priority over the hobby stored on the
                // channel. If both are null, the banner falls back to a generic title.
                val displayName = msgListExtra.sharedHobby ?: viewModel.currentChannelState()?.channelData?.value?.let {
                    ChatChannelUtils.hobby(it)
                }
                if (isSuperChat) {
                    // The super chat banner needs at least one message; with none, nothing is
                    // added for a super chat.
                    if (messages.isNotEmpty()) {
                        add(
                            ChatListItem.BannerItem(
                                title = ContextHolder.app().getString(R.string.super_chat),
                                emoji = "🌟",
                                desc =
                                ContextHolder.app().getString(
                                    R.string.chat_banner_request_sent_super_chat_desc,
                                ),
                                tips = null,
                                skip = ContextHolder.app().getString(R.string.chat_super_skip_the_line),
                                type = ChatListItem.BannerItem.BannerType.SentReqSupper,
                            ),
                        )
                    }
                } else {
                    // When the center panel value matches, a placeholder row is added in place of
                    // the received-request banner.
                    if (viewModel.getCenterPanel() == "center_panel") {
                        add(ChatListItem.RequestPlaceholder(""))
                    } else {
                        add(
                            ChatListItem.BannerItem(
                                title =
                                displayName?.let { ContextHolder.app().getString(R.string.they_have_this_bobby_x, it) }
                                    ?: ContextHolder.app().getString(
                                        R.string.chat_banner_request_received,
                                    ),
                                emoji = "👋",
                                desc = ContextHolder.app().getString(R.string.chat_banner_request_received_desc),
                                tips = ContextHolder.app().getString(R.string.chat_banner_request_received_tips),
                                skip = null,
                                type = ChatListItem.BannerItem.BannerType.ReceivedReq,
                            ),
                        )
                    }
                }
            }
            // Accumulates build time across builds, and msgCostCount counts how many builds were
            // made.
            SystemClock.elapsedRealtime().minus(start).let {
                // `msgCostTotal` divided by `msgCostCount` gives the average build time in
                // milliseconds.
                viewModel.msgCostTotal = viewModel.msgCostTotal + it
                viewModel.msgCostCount++
                AppLogger.log { "build chat items cost ${it}ms" }
            }
        }
    }

    companion object {
        /**
         * This holds one minute in milliseconds. The receipt delay `chatReadMin` is multiplied by
         * it.
         */
        private const val MIN = 60 * 1000L
    }
}
