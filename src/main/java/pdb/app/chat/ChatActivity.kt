/*
 * Shows one chat: a Compose list of ChatListItems from ChatViewModel, above a reply preview and
 * the input panel, which are both native views. onCreate reads the chat from the intent, builds
 * the views, binds them to the view model's flows and opens the chat; a new intent opens its chat
 * in place. Text from the panel goes through send, which picks an edit, a group join, a paid
 * request reply or a plain send. Long presses and avatar taps come back from the rows as calls to
 * showMessageActions and showMemberCard.
 */
package pdb.app.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import pdb.app.repo.user.User
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import pdb.app.base.span.MentionSpan
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showFailure
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BottomAction
import pdb.app.chat.groups.ChatUserCardSheet
import pdb.app.chat.widgets.ChatInputPanelV2
import pdb.app.chat.widgets.ChatReplyContentView
import pdb.app.im.api.ChatIntentData
import pdb.app.wording.R as WordingR
import unnamed.ChatListItem
import unnamed.ChatManager
import unnamed.ChatType
import unnamed.ChatUserUtils
import unnamed.ErrorView
import unnamed.LoadState
import unnamed.isPendingReply
import unnamed.randomId
import unnamed.MessageContainer
import unnamed.MessageState
import unnamed.ReactionGroup
import unnamed.ResourceReaction
import unnamed.UserReaction
import androidx.compose.ui.unit.sp

/**
 * The chat screen: the list that ChatItemsBuilder builds, the reply preview and the input panel.
 * It opens the chat of its intent (extra [EXTRA_CHAT], or a link pdb:///chat/<cid> or
 * pdb:///group/<groupId>) with ChatViewModel.openChat.
 */
class ChatActivity : BaseActivity() {
    /**
     * Created on first use; the rows and the bindings all share this one instance.
     */
    val viewModel: ChatViewModel by lazy { ViewModelProvider(this)[ChatViewModel::class.java] }

    /**
     * Registered when the activity is built. A cancelled pick gives null and sends nothing,
     * leaving any reply in place; a picked image takes the reply.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) viewModel.sendImage(this, uri, viewModel.consumeReplyMessage())
    }

    /**
     * Looked up on each use and asserted with !!, so it works only after setContentView.
     */
    private val panel get() = findViewById<ChatInputPanelV2>(R.id.inputPanel)!!

    /** My message whose text "Edit" put in the panel: the next send edits it. */
    private var editing: Message? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent with no chat closes the screen before any layout is set.
        val data = dataOf(intent) ?: return finish()
        setContentView(R.layout.activity_chat)
        findViewById<ComposeView>(R.id.chatList)!!.setContent { ChatList(viewModel) }
        bindReply(findViewById<ChatReplyContentView>(R.id.replyContent)!!)
        bindInput(panel)
        // RESET (a report or a quit done) leaves. Main, not Main.immediate: two states written at
        // once (a failed open's RESET, then its ERROR) are read as the last.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.pageState.collect { if (it.actionState == LoadState.RESET) finish() }
        }
        // The same open path as onNewIntent, which passes true as the last argument.
        viewModel.openChat(this, this, data, false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent see this one.
        setIntent(intent)
        // An intent without a chat leaves the open chat as it is.
        dataOf(intent)?.let { viewModel.openChat(this, this, it, true) }
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the screen marks the chat read, but only when it has unread messages.
        viewModel.markRead(onlyIfUnread = true)
        // Passed as a function, so ChatManager reads the cid when it asks, even after a later
        // open.
        ChatManager.setCurrentChannel { viewModel.channelClient?.cid }
    }

    override fun onPause() {
        super.onPause()
        // Cleared while the screen is not in front.
        ChatManager.setCurrentChannel(null)
    }

    private fun bindReply(view: ChatReplyContentView) {
        view.showCancelButton()
        // Cancel clears the reply in the view model; the collector below then hides the preview.
        view.onCancel = { viewModel.clearReply() }
        lifecycleScope.launch {
            // A null reply hides the preview; a reply binds its message into it.
            viewModel.replyMessage.collect { message ->
                if (message == null) view.visibility = android.view.View.GONE else view.bindMessage(message, null, false)
            }
        }
    }

    private fun bindInput(panel: ChatInputPanelV2) {
        panel.onSend = { text -> send(SpannableStringBuilder(text)) }
        // Nothing here picks a GIF, records a voice or picks a character: those are not shown.
        panel.gifEnable = false
        panel.audioEnable = false
        // The add-more sheet is the panel's own group without the character cell; only the photo
        // cell acts, by opening the image picker.
        panel.onAddMoreClick = {
            val cells = panel.createAddMoreActionGroup().cells.filter { (it as BottomAction.ButtonCell).id != R.id.input_add_charactor }
            BottomAction.create(arrayOf(BottomAction.ActionGroup(cells.toTypedArray()))) { cell ->
                if (cell.id == R.id.input_add_photo) pickImage.launch("image/*")
            }.show(supportFragmentManager, "addMore")
        }
        lifecycleScope.launch {
            // A banned user gets a disabled panel, updated whenever the page state changes.
            viewModel.pageState.collect { panel.isEnabled = !it.banned }
        }
    }

    /**
     * Answers whether the text went out, so that the panel keeps what was not sent. "Edit" makes it my
     * message's new text; a group that waits for a join joins with it. A reply to a request that
     * someone else sent costs a free reply or coins, unless the user is pro: its text stays until the
     * reply is sent (too few coins, E40646, send nothing).
     */
    private fun send(text: CharSequence): Boolean {
        // An edit comes first, and it is cleared before the edit is sent, so the next send is a
        // new message again.
        editing?.let { message ->
            editing = null
            // copy keeps the message's id and other fields and swaps only the text; the result
            // callback does nothing.
            viewModel.editMessage(message.copy(text = text.toString())) {}
            return true
        }
        // In a group, REQUEST_NEXT is the state in which ChatList shows the join button; a send
        // then joins with the typed text.
        if (viewModel.chatType.value == ChatType.GROUP && viewModel.pageState.value.loadState == LoadState.REQUEST_NEXT) {
            viewModel.joinGroup(text.toString())
            return true
        }
        val state = viewModel.currentChannelState()
        // A request chat whose state is not isPendingReply goes through the paid path; other
        // requests fall to the plain send below.
        if (viewModel.chatType.value == ChatType.REQUEST && state != null && !state.isPendingReply()) {
            // Without a channel client nothing is sent and the text stays.
            val client = viewModel.channelClient ?: return false
            // Built here with a fresh id so the view model can charge for it before sending; the
            // reply is consumed now, even if the send fails later.
            val message = Message(id = randomId(), cid = client.cid, text = text.toString(), replyMessageId = viewModel.consumeReplyMessage()?.id)
            // Remembered so that a change after this point shows the reply went out.
            val sent = viewModel.messageSentEvent.value
            viewModel.consumeCoinsAndSend(ChatListItem.MessageItem(message))
            lifecycleScope.launch {
                // Waits until the quota check is back at NONE, then clears the panel only if the
                // sent event changed in the meantime.
                viewModel.sendQuota.asFlow().first { it.state == LoadState.NONE }
                if (viewModel.messageSentEvent.value != sent) panel.setText(null)
            }
            // False keeps the text in the panel while the charge runs.
            return false
        }
        // Takes the reply preview's message, if any, as the reply.
        return viewModel.sendText(text, viewModel.consumeReplyMessage())
    }

    /** A long press on a message lists what can be done with it and, in a group, with the group. */
    fun showMessageActions(item: ChatListItem.MessageItem) {
        val message = item.message
        // A chat with a group id counts as a group; moderators have the "admin" or "mod" role.
        val inGroup = viewModel.groupId() != null
        val moderator = viewModel.groupRole == "admin" || viewModel.groupRole == "mod"
        // listOfNotNull drops each action whose condition fails and keeps the order of the sheet.
        // Edit is offered only for my own messages of type 0, and block only outside groups when
        // there is a target user.
        val actions = listOfNotNull(
            WordingR.string.common_reply,
            WordingR.string.common_edit.takeIf { item.isMine && item.type == 0 },
            WordingR.string.common_delete.takeIf { item.isMine || (inGroup && moderator) },
            WordingR.string.chat_hide.takeIf { inGroup && moderator && !item.isMine },
            WordingR.string.chat_report.takeIf { inGroup && !item.isMine },
            WordingR.string.chat_mention.takeIf { inGroup && !item.isMine },
            WordingR.string.chat_block.takeIf { !inGroup && !item.isMine && viewModel.chatIntentData?.targetUser != null },
            WordingR.string.chat_report_group.takeIf { inGroup },
            WordingR.string.chat_quit_group.takeIf { inGroup },
        )
        // The string resource ids double as cell ids, so the when below matches on them.
        BottomAction.create(arrayOf(BottomAction.ActionGroup(actions.map { BottomAction.ButtonCell(it, getString(it)) }.toTypedArray()))) { cell ->
            when (cell.id) {
                WordingR.string.common_reply -> viewModel.setReplyMessage(message)
                WordingR.string.common_edit -> {
                    editing = message
                    // Only fills the panel; the change is made when the next send finds editing
                    // set.
                    panel.setText(message.text)
                }
                WordingR.string.common_delete -> viewModel.deleteMessage(message)
                WordingR.string.chat_hide -> viewModel.hideGroupMessage(message)
                WordingR.string.chat_report -> viewModel.reportGroupMessage(message)
                WordingR.string.chat_mention -> {
                    val name = "@" + message.user.name
                    val span = MentionSpan(message.user.id, getColor(pdb.app.base.R.color.pbdgreen_04))
                    // Appends "@name " with the mention span over the name alone, so the trailing
                    // space stays plain text.
                    panel.binding.etChatInput.text?.append(SpannableString("$name ").apply { setSpan(span, 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) })
                }
                // Any failure of the block call shows a failure toast.
                WordingR.string.chat_block -> lifecycleScope.launch { runCatching { viewModel.blockTarget() }.onFailure { AppToast.showFailure() } }
                WordingR.string.chat_report_group -> viewModel.reportGroup()
                WordingR.string.chat_quit_group -> lifecycleScope.launch {
                    // Leaves the screen only when quitting succeeds.
                    runCatching { viewModel.quitGroup() }.onSuccess { finish() }.onFailure { AppToast.showFailure() }
                }
            }
        }.show(supportFragmentManager, "messageActions")
    }

    /** A group member's avatar opens their card. */
    fun showMemberCard(user: io.getstream.chat.android.models.User) {
        // Member cards exist only in groups; in a direct chat the tap does nothing.
        val groupId = viewModel.groupId() ?: return
        // mbti comes from the user's extra data, and is null unless it is a String.
        val mbti = user.extraData["mbti"] as? String
        ChatUserCardSheet.show(supportFragmentManager, groupId, User(user.id, user.name, user.image, null, user.name, null, null, mbti, false, null, null, null))
    }

    companion object {
        const val EXTRA_CHAT = "chat"

        /**
         * A serialized ChatIntentData extra wins over the link. In a link, path segments ["group",
         * "42"] give a group chat with group id 42; a missing second segment or any other first
         * one gives null.
         */
        fun dataOf(intent: Intent): ChatIntentData? {
            (intent.getSerializableExtra(EXTRA_CHAT) as? ChatIntentData)?.let { return it }
            val segments = intent.data?.pathSegments ?: return null
            return when (segments.firstOrNull()) {
                "chat" -> segments.getOrNull(1)?.let { ChatIntentData(cid = it) }
                "group" -> segments.getOrNull(1)?.let { ChatIntentData(groupId = it, chatType = ChatType.GROUP) }
                else -> null
            }
        }
    }
}

@Composable
private fun ChatList(viewModel: ChatViewModel) {
    val page by viewModel.pageState.collectAsState()
    val items by viewModel.items.collectAsState()
    val type by viewModel.chatType.collectAsState()
    val request by viewModel.requestState.collectAsState()
    val activity = LocalContext.current as ChatActivity
    Column(Modifier.fillMaxSize()) {
        // The page's title, else the target user's name, else an empty string.
        Text(page.title ?: viewModel.targetUser.collectAsState().value?.name.orEmpty(), Modifier.padding(12.dp), fontWeight = FontWeight.Bold)
        if (page.banned) Text(stringResource(WordingR.string.chat_banned), Modifier.padding(12.dp))
        // Retry reloads the whole chat through the activity.
        if (page.loadState == LoadState.ERROR) ErrorView(Modifier.fillMaxWidth().padding(12.dp)) { viewModel.reload(activity, activity) }
        if (type == ChatType.GROUP && page.loadState == LoadState.REQUEST_NEXT) {
            // Joining from the button sends no text, unlike a join through the panel.
            Button({ viewModel.joinGroup("") }, Modifier.padding(12.dp)) { Text(stringResource(WordingR.string.chat_join_group)) }
        }
        // A null request state counts as undecided, so the buttons show until the request is
        // accepted or rejected.
        if (type == ChatType.REQUEST && request?.accepted != true && request?.rejected != true) {
            Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button({ viewModel.acceptRequest() }) { Text(viewModel.acceptRequestText) }
                Button({ viewModel.ignoreRequest() }) { Text(stringResource(WordingR.string.chat_ignore)) }
            }
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // The first row loads older messages when tapped.
            item { Text(stringResource(WordingR.string.chat_load_older), Modifier.padding(12.dp).clickable { viewModel.loadOlderMessages() }) }
            items(items) { item -> ChatRow(viewModel, item) }
        }
    }
}

/** The builder's type codes as the bubble draws them: voice is 3 there, a location card 2. */
private fun contentTypeOf(type: Int): Int = when (type) {
    // For example, the builder's 2 draws as 3 and its 3 as 2; 0 and every other code pass through
    // unchanged.
    2 -> 3
    3 -> 2
    else -> type
}

@Composable
private fun ChatRow(viewModel: ChatViewModel, item: ChatListItem) {
    val activity = LocalContext.current as ChatActivity
    // Image items and request placeholders draw nothing here.
    when (item) {
        is ChatListItem.MessageItem -> {
            // The bubble keeps the callbacks that it was first given, so they read the item as it is now.
            val current by rememberUpdatedState(item)
            // A stored translation wins; otherwise the translated text shows only when the item
            // allows translation.
            val title = item.translation ?: ChatUserUtils.translatedText(item.message)?.takeIf { item.canTranslate }
            // The callbacks read current rather than item. A double tap toggles my love reaction
            // and tells the view model whether it was already mine. A tap resends only a message
            // that failed permanently, and a translate request turns auto translation on when the
            // item cannot translate and off when it can. Reactions are grouped by type, each group
            // led by its icon and followed by the reacting users that are known.
            MessageContainer(
                msg = MessageState(
                    message = item.message,
                    isOutgoing = item.isMine,
                    showBadge = item.showCreator && !item.isMine,
                    roleName = item.roles,
                    syncStatus = item.status,
                    author = item.readBy,
                    isGrouped = !item.showCreator,
                    contentType = contentTypeOf(item.type),
                    badgeCount = item.emojiCount.takeIf { it > 0 },
                    reactions = item.message.latestReactions.groupBy { it.type }.map { (type, list) ->
                        ReactionGroup(listOf(ResourceReaction(iconRes = reactionIcon(type))) + list.mapNotNull { r -> r.user?.let { UserReaction(it) } })
                    },
                    isWideLayout = !item.isMine && item.type == 0,
                    hasTitle = title != null,
                    title = title,
                ),
                translateState = { unnamed.ListState.NONE },
                showTranslate = item.canTranslate,
                translationIndex = 0,
                onLongPress = { activity.showMessageActions(current) },
                onDoubleTap = {
                    val mine = current.message.latestReactions.any { pdb.app.common.UserContext.isMe(it.userId) && it.type == "love" }
                    viewModel.toggleReaction(io.getstream.chat.android.models.Reaction(current.message.id, "love"), mine)
                },
                onAvatarClick = { activity.showMemberCard(current.message.user) },
                onTap = { if (current.status == SyncStatus.FAILED_PERMANENTLY) viewModel.resend(activity, current) },
                onRequestTranslate = { viewModel.setAutoTranslation(!current.canTranslate) },
                onAwardThank = { viewModel.sendThanks(current) },
                onReferContentClick = {},
            )
        }
        is ChatListItem.DateHeader -> Text(java.text.DateFormat.getDateTimeInstance().format(item.date), Modifier.fillMaxWidth().padding(8.dp), fontSize = 11.sp)
        is ChatListItem.SystemMessage -> Text(item.text, Modifier.padding(8.dp), fontSize = 12.sp)
        is ChatListItem.UserHeader -> Text(item.user.name.orEmpty(), Modifier.padding(12.dp), fontWeight = FontWeight.Bold)
        is ChatListItem.Notice -> Text(item.text.orEmpty(), Modifier.padding(8.dp), fontSize = 12.sp)
        is ChatListItem.InstantCallOut -> Text("${item.emoji} ${item.title}\n${item.desc}", Modifier.padding(12.dp))
        is ChatListItem.ReadReceipt -> Text(item.text, Modifier.padding(horizontal = 12.dp), fontSize = 11.sp)
        is ChatListItem.ReadingFooter -> Text(item.text, Modifier.padding(12.dp), fontSize = 12.sp)
        is ChatListItem.ExpiredFooter -> Text(item.text, Modifier.clickable { viewModel.unlockChat(viewModel.chatIntentData?.cid.orEmpty(), true) }.padding(12.dp))
        is ChatListItem.BannerItem -> Text("${item.emoji} ${item.title}\n${item.desc}\n${item.tips ?: item.skip.orEmpty()}", Modifier.padding(12.dp))
        is ChatListItem.RequestPlaceholder, is ChatListItem.ImageItem -> Unit
    }
}

/**
 * Only "love" has its own icon; every other type shares the generic one.
 */
private fun reactionIcon(type: String): Int = if (type == "love") R.drawable.ic_reaction_love else R.drawable.ic_reaction
