/*
 * Drives the chat screen end to end under Robolectric. Each test routes a ChatIntentData through
 * ChatRouter.startChat and builds ChatActivity from the intent that call started, then waits until
 * the view model has loaded before acting on ChatViewModel or on the views. The class-level test
 * server answers the app's requests, and ChatService holds the channels, so tests change channels
 * with ChatService.update and read them back with messages. Results arrive on other threads, so
 * every check that follows an asynchronous step first polls with settle. Every activity opened is
 * kept in opened and destroyed after each test.
 */
package pdb.app.chat

import android.net.Uri
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.text.SpannableString
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.core.view.isVisible
import io.getstream.chat.android.models.Reaction
import java.io.File
import kotlinx.coroutines.runBlocking
import pdb.app.base.common.Cache
import pdb.app.base.span.MentionSpan
import pdb.app.chat.widgets.ChatInputPanelV2
import unnamed.RecordResult
import pdb.app.common.giphy.GiphyContent
import pdb.app.repo.deezer.IMusic
import io.getstream.chat.android.client.ChatService
import io.getstream.chat.android.models.Message
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.ChatUser
import pdb.app.stub.TestServer
import unnamed.ChatListItem
import unnamed.ChatType
import unnamed.LoadState

/** The chat screen's jobs, opened as the app opens it (ChatRouter.startChat), against the server and chat stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    companion object {
        /**
         * As a ClassRule the server wraps all tests of the class rather than each one, so it is
         * started once and kept across tests.
         */
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    /**
     * An empty compose rule launches no activity itself, so the Compose finders work on whatever
     * ChatActivity open builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds every controller built by open, so tearDown can end each activity's lifecycle.
     */
    private val opened = mutableListOf<ActivityController<ChatActivity>>()

    @After
    fun tearDown() {
        // Moves each activity through pause, stop and destroy, so none stays resumed into the next
        // test.
        opened.forEach { it.pause().stop().destroy() }
    }

    /** Runs the main looper until [done] holds (the server answers on its own threads). */
    private fun settle(done: () -> Boolean) {
        // Polls for at most 30 seconds. On timeout it returns without failing, so the assertion
        // that follows each call is what reports a condition that never held.
        val end = System.currentTimeMillis() + 30_000
        do {
            // Runs every task queued on the paused main looper, which is where results posted from
            // the server's threads are handled.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Gives the other threads time to answer before the next poll.
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * The default condition counts the chat as open once its channel client is set and its list
     * has at least one item. Group tests pass their own condition.
     */
    private fun open(data: ChatIntentData, opened: (ChatViewModel) -> Boolean = { it.channelClient != null && it.items.value.isNotEmpty() }): ChatActivity {
        ChatRouter.startChat(data)
        // startChat launches nothing real under Robolectric; the shadow application records the
        // intent, and the screen is built from exactly that intent.
        val intent = shadowOf(app).nextStartedActivity
        // setup runs create, start, postCreate, resume and visible, so the view model exists
        // before settle reads it.
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        // this. is needed because the lambda parameter named opened hides the field.
        this.opened += controller
        val activity = controller.get()
        settle { opened(activity.viewModel) }
        return activity
    }

    /**
     * The one-to-one channel between u1 and u2, with u2 given the display name maya.
     */
    private fun friendChat() = open(ChatIntentData("messaging:u1-u2", targetUser = ChatUser("u2", name = "maya")))

    /**
     * Reads under the ChatService lock and copies with toList, so the snapshot can't change while
     * it is asserted on. The channel must exist, or !! throws.
     */
    private fun messages(cid: String) = synchronized(ChatService) { ChatService.channel(cid)!!.messages.toList() }

    /**
     * Only the message rows; user and date headers are left out.
     */
    private fun ChatActivity.messageItems() = viewModel.items.value.filterIsInstance<ChatListItem.MessageItem>()

    @Test
    fun startChatOpensTheChatAndTheSameCidOnlySendsTheDraft() {
        val activity = friendChat()
        val vm = activity.viewModel
        assertEquals(listOf("m1", "m2", "m3"), activity.messageItems().take(3).map { it.message.id })
        val shown = activity.messageItems().size
        assertEquals(LoadState.SUCCESS, vm.pageState.value.loadState)
        assertEquals("maya", vm.targetUser.value?.name)
        // Opening the chat that is already shown returns false and opens nothing. The quote and
        // the draft are sent as one message, quote first and joined by a space: "Hi" and "see you"
        // give "Hi see you".
        assertFalse(vm.openChat(activity, activity, ChatIntentData("messaging:u1-u2", draftText = "see you", quoteText = "Hi"), true))
        settle { messages("messaging:u1-u2").last().text == "Hi see you" }
        assertEquals("Hi see you", messages("messaging:u1-u2").last().text)
        // A reload brings the sent message into the list, one row more than before.
        vm.reload(activity, activity)
        settle { activity.messageItems().size == shown + 1 }
        assertEquals(shown + 1, activity.messageItems().size)
    }

    @Test
    fun theListHasDateHeadersAndTheReadMarkOnlyForProOrFreeReceipts() {
        val activity = friendChat()
        val items = activity.viewModel.items.value.take(6)
        // m1 and m2 are five minutes apart, and a day from m3
        assertEquals(listOf("UserHeader", "DateHeader", "MessageItem", "MessageItem", "DateHeader", "MessageItem"), items.map { it.javaClass.simpleName })
        // The second message row is u1's own, the row whose read state is followed below.
        assertTrue(activity.messageItems()[1].isMine)
        // u2 reading the channel marks the row as read, but without a receipt readBy stays null.
        ChatService.update("messaging:u1-u2") { reads["u2"] = Date() }
        settle { activity.messageItems()[1].isRead }
        assertEquals(null, activity.messageItems()[1].readBy)
        // Setting freeReceipt on that same message makes the reader, maya, appear as readBy.
        ChatService.update("messaging:u1-u2") { messages[1] = messages[1].copy(extraData = mutableMapOf("freeReceipt" to true)) }
        settle { activity.messageItems()[1].readBy != null }
        assertEquals("maya", activity.messageItems()[1].readBy?.name)
    }

    @Test
    fun sendsTextWithMentionsAndImagesWithTheirMime() {
        val vm = friendChat().viewModel
        // The MentionSpan covers indices 3 to 8, exactly "@maya", and carries u2's id, which is
        // sent as the message's mentioned user.
        vm.sendText(SpannableString("hi @maya").apply { setSpan(MentionSpan("u2", 0), 3, 8, 0) })
        settle { messages("messaging:u1-u2").last().text == "hi @maya" }
        assertEquals(listOf("u2"), messages("messaging:u1-u2").last().mentionedUsersIds)
        // A real 4 by 4 PNG in the cache dir gives sendImage a file whose MIME type can be read.
        val png = File(app.cacheDir, "pick.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        vm.sendImage(app, Uri.fromFile(png))
        settle { messages("messaging:u1-u2").last().text == "[Photo]" }
        val image = messages("messaging:u1-u2").last().attachments.single()
        // The attachment keeps the file's MIME type and points at the local file: URI.
        assertEquals("image/png" to true, image.mimeType to (image.imageUrl?.startsWith("file:") == true))
        // Audio, GIF and music are sent back to back. Only the last one, the music, is waited on,
        // and then the three texts are checked together in order.
        vm.sendAudio(RecordResult(Uri.fromFile(png), 3))
        vm.sendGif(GiphyContent("https://giphy.example/a.gif", null, 200, 100))
        vm.sendMusic(object : IMusic {
            override val id = "t1"
            override val musicName = "Night Train"
            override val artistName = "Leo"
            override val url = null
            override val cover = null
            override fun provider() = "deezer"
        })
        settle { messages("messaging:u1-u2").last().text.startsWith("[Music]") }
        // A music message's text is [Music] followed by the name, a spaced dash and the artist.
        assertEquals(listOf("[Audio]", "[GIF]", "[Music]Night Train - Leo"), messages("messaging:u1-u2").takeLast(3).map { it.text })
    }

    @Test
    fun aPendingRequestAllowsThreeFreeMessagesAndABannedUserGetsTheBannedPage() {
        // sendText returns true for the first three messages of this pending request and false for
        // the fourth, which is never sent.
        val vm = open(ChatIntentData("messaging:u1-u4", targetUser = ChatUser("u4"))).viewModel
        assertEquals(listOf(true, true, true, false), (0..3).map { vm.sendText("hello $it") })
        settle { messages("messaging:u1-u4").size == 3 }
        assertEquals(listOf("hello 0", "hello 1", "hello 2"), messages("messaging:u1-u4").map { it.text })
        // readMinCount records the three allowed messages.
        assertEquals(3, vm.pageState.value.readMinCount)
        // A fresh, empty channel with u3, so the ban can be checked by the absence of messages.
        ChatService.createChannel("messaging:u1-u3", "u1", listOf("u3"))
        val banned = open(ChatIntentData("messaging:u1-u3", targetUser = ChatUser("u3"))).viewModel
        // The ban is applied after the chat is open, so the view model has to pick it up from the
        // channel update.
        ChatService.update("messaging:u1-u3") { this.banned += "u1" }
        settle { banned.isBanned() }
        // Sending while banned stores nothing and switches the page to its banned state.
        banned.sendText("still here?")
        settle { banned.pageState.value.banned }
        assertTrue(banned.pageState.value.banned)
        assertTrue(messages("messaging:u1-u3").isEmpty())
    }

    @Test
    fun paidRepliesUseTheFreeReplyThenCoinsAndE40646OpensTheCoinShop() {
        val vm = open(ChatIntentData("messaging:u3-u1", chatType = ChatType.REQUEST, targetUser = ChatUser("u3"))).viewModel
        // one free reply, then 25 coins pay for two replies of 10
        for (i in 1..4) {
            // Each reply is a new MessageItem with a known id, so its arrival on the server can be
            // checked.
            vm.consumeCoinsAndSend(ChatListItem.MessageItem(Message(id = "paid$i", text = "reply $i")))
            // Waits for the quota job to end; the fourth reply never arrives, so for it only the
            // quota state is waited on.
            settle { vm.sendQuota.value?.state == LoadState.NONE && (i == 4 || messages("messaging:u3-u1").any { it.id == "paid$i" }) }
        }
        // Traced: paid1 uses the free reply, and paid2 and paid3 take 10 coins each, leaving 5.
        // paid4 needs 10 and fails, so m4 and three replies remain.
        assertEquals(listOf("m4", "paid1", "paid2", "paid3"), messages("messaging:u3-u1").map { it.id })
        // Replies that went through are flagged paid in extraData.
        assertEquals(true, messages("messaging:u3-u1").last().extraData["paid"])
        assertEquals(Uri.parse("pdb:///coins/buy"), shadowOf(app).nextStartedActivity.data)
        assertEquals(0, vm.sendQuota.value?.quota)
    }

    /**
     * Groups open by groupId alone. The condition waits for the title, and also for messages when
     * u1 has a role, because a group that is not joined may show none.
     */
    private fun groupChat(gid: String) = open(ChatIntentData(groupId = gid, chatType = ChatType.GROUP)) {
        it.pageState.value.title != null && (it.groupRole == null || it.items.value.isNotEmpty())
    }

    @Test
    fun messageActionsFollowTheGroupRules() {
        val activity = groupChat("g1")
        val vm = activity.viewModel
        // u1 is a plain member of g1.
        assertEquals("member", vm.groupRole)
        // Looks the message up in the channel on every call, so the assertions see its latest
        // state.
        fun message(id: String) = messages("group:g1").first { it.id == id }
        // Two deletes: g1m2 stays and g1m3 is deleted, following the rule stated below.
        vm.deleteMessage(message("g1m2"))
        vm.deleteMessage(message("g1m3"))
        var edited = false
        // The callback runs only when editing is allowed, so edited stays false here.
        vm.editMessage(message("g1m1")) { edited = true }
        // With false the love reaction is added; the call with true further down removes it.
        vm.toggleReaction(Reaction("g1m1", "love"), false)
        // Stored on the channel under a per-user key, auto_translation_u1.
        vm.setAutoTranslation(true)
        // Held until consumeReplyMessage takes it, which returns it and clears replyMessage.
        vm.setReplyMessage(message("g1m1"))
        // Only the delete of g1m3 is waited on before the checks below.
        settle { message("g1m3").deletedAt != null }
        // only admins and moderators delete others' messages; only the sender edits
        assertEquals(listOf(null, true), listOf(message("g1m2").deletedAt, message("g1m3").deletedAt != null))
        assertFalse(edited)
        assertEquals(mapOf("love" to 1), message("g1m1").reactionCounts)
        assertEquals(true, ChatService.channel("group:g1")!!.extraData["auto_translation_u1"])
        assertEquals("g1m1", vm.consumeReplyMessage()?.id)
        assertEquals(null, vm.replyMessage.value)
        vm.toggleReaction(Reaction("g1m1", "love"), true)
        // markRead writes u1's entry in the channel's reads.
        vm.markRead()
        settle { message("g1m1").reactionCounts.isEmpty() }
        assertTrue(ChatService.channel("group:g1")!!.reads.containsKey("u1"))
        // the auto-translation flag reaches the list at once, without a new message
        settle { activity.messageItems().all { it.canTranslate } }
        vm.setAutoTranslation(false)
        settle { activity.messageItems().none { it.canTranslate } }
        assertFalse(activity.messageItems().any { it.canTranslate })
    }

    @Test
    fun requestsAreAcceptedIgnoredAndBlocked() {
        val accept = open(ChatIntentData("messaging:u2-u1", chatType = ChatType.REQUEST, targetUser = ChatUser("u2"))).viewModel
        // Accepting turns the request into a FRIEND chat and clears the channel's pending flag.
        accept.acceptRequest()
        // requestState's loading turning false marks the end of each request action.
        settle { accept.requestState.value?.loading == false }
        assertEquals(ChatType.FRIEND to false, accept.chatType.value to ChatService.channel("messaging:u2-u1")!!.extraData["pending"])
        val ignore = open(ChatIntentData("messaging:u4-u1", chatType = ChatType.REQUEST, targetUser = ChatUser("u4"))).viewModel
        // Ignoring marks the request rejected and hides the channel for u1.
        ignore.ignoreRequest()
        settle { ignore.requestState.value?.loading == false }
        assertEquals(true, ignore.requestState.value?.rejected)
        assertTrue("u1" in ChatService.channel("messaging:u4-u1")!!.hiddenFor)
        // blockTarget suspends, so it runs blocking here and userBlocked is set by the time it
        // returns.
        runBlocking { ignore.blockTarget() }
        assertEquals(true, ignore.userBlocked.value)
    }

    /**
     * True when at least one Compose node shows the text; fetchSemanticsNodes returns an empty
     * list rather than failing when there is no match.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aGroupNotJoinedShowsItsTitleAndJoinAndATypedTextJoinsWithItThenAReportLeaves() {
        // u1 is not a member of g2, so the group's wait ends on the title alone.
        val activity = groupChat("g2")
        val vm = activity.viewModel
        // the open's own state is written before the group's info, which keeps its title and Join
        settle { shows("Tea club") && shows(app.getString(R.string.chat_join_group)) }
        // While the group is not joined, the page stays in REQUEST_NEXT rather than SUCCESS.
        assertEquals(LoadState.REQUEST_NEXT to "Tea club", vm.pageState.value.loadState to vm.pageState.value.title)
        val panel = activity.findViewById<ChatInputPanelV2>(R.id.inputPanel)!!
        // Types and presses send through the views. The input clears at once, and the send both
        // joins the group and posts the text.
        panel.binding.etChatInput.setText("hello all")
        panel.binding.ivSend.performClick()
        assertEquals("", panel.binding.etChatInput.text.toString())
        settle { "u1" in ChatService.channel("group:g2")!!.memberRoles && messages("group:g2").any { it.text == "hello all" } }
        assertTrue("u1" in ChatService.channel("group:g2")!!.memberRoles)
        // The join's action has to finish before reloading.
        settle { vm.pageState.value.actionState == LoadState.NONE }
        vm.reload(activity, activity)
        // the reload has ended when the joined group's info is written (its last state)
        settle { activity.messageItems().any { it.message.text == "hello all" } && vm.pageState.value.loadState == LoadState.SUCCESS }
        // The sent message's id is not known in advance, so g2m1 is matched by id and every other
        // row by its text.
        assertEquals(listOf("g2m1", "hello all"), activity.messageItems().map { it.message.id.takeIf { id -> id == "g2m1" } ?: it.message.text })
        // Reporting the group closes the screen.
        vm.reportGroup()
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // quitGroup removes u1's membership on the server.
        runBlocking { vm.quitGroup() }
        assertFalse("u1" in ChatService.channel("group:g2")!!.memberRoles)
    }

    @Test
    fun aGroupThatCannotBeOpenedShowsTheError() {
        // The server has no group g404, so the chat counts as open once loading ends in ERROR.
        val activity = open(ChatIntentData(groupId = "g404", chatType = ChatType.GROUP)) { it.pageState.value.loadState == LoadState.ERROR }
        // the error is the base's view (an Android view in the list)
        val error = app.getString(pdb.app.wording.R.string.common_error_state)
        // waitForIdle lets the list compose first. The error is then searched for by text in the
        // Android view tree, and it must actually be shown, not just present.
        fun shown() = ArrayList<View>().also { compose.waitForIdle(); activity.window.decorView.findViewsWithText(it, error, View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown }
        settle { shown() }
        assertTrue(shown())
        // The error leaves the screen open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSecondDoubleTapTakesMyLoveBack() {
        val activity = friendChat()
        // my loves on m1, on the server and in the list
        fun loves() = listOf(messages("messaging:u1-u2"), activity.messageItems().map { it.message }).map { list ->
            list.first { it.id == "m1" }.latestReactions.count { it.userId == "u1" && it.type == "love" }
        }
        settle { shows("Hi! Loved your story about the night train.") }
        // A double tap on the message text adds u1's love. A second double tap removes it, on the
        // server and in the list alike.
        compose.onNodeWithText("Hi! Loved your story about the night train.").performTouchInput { doubleClick() }
        settle { loves() == listOf(1, 1) }
        compose.onNodeWithText("Hi! Loved your story about the night train.").performTouchInput { doubleClick() }
        settle { loves() == listOf(0, 0) }
        assertEquals(listOf(0, 0), loves())
    }

    @Test
    fun olderMessagesLoadPageByPageAndPromptsAreFetchedAndCached() {
        // Adds 35 messages from u2, one minute apart, with h1 the oldest.
        ChatService.createChannel("messaging:u1-long", "u1", listOf("u2"))
        ChatService.update("messaging:u1-long") {
            for (i in 1..35) messages += Message(id = "h$i", text = "h$i", user = ChatService.user("u2"), createdAt = Date(i * 60_000L))
        }
        val activity = open(ChatIntentData("messaging:u1-long", targetUser = ChatUser("u2")))
        val vm = activity.viewModel
        // The first page holds only the 30 newest messages, h6 to h35.
        assertEquals("h6", activity.messageItems().first().message.id)
        // The first call returns false and fetches the remaining five. Once all 35 are shown, the
        // call returns true.
        assertFalse(vm.loadOlderMessages())
        settle { activity.messageItems().size == 35 }
        assertTrue(vm.loadOlderMessages())
        // Prompts come from the server and are saved in the response cache under
        // ChatLatestPrompts, equal to what the view model holds.
        vm.loadPrompts()
        settle { vm.prompts.value.loadState == LoadState.SUCCESS }
        assertEquals(2, vm.prompts.value.prompts.size)
        assertEquals(vm.prompts.value.prompts, Cache.load<List<Any>>(true, Cache.Type.RESPONSE, "ChatLatestPrompts"))
    }

    @Test
    fun theInputPanelSendsOnlyTextAndCapsAt4000KeepingSurrogatePairs() {
        val activity = open(ChatIntentData("messaging:u1-u2", targetUser = ChatUser("u2")))
        val panel = activity.findViewById<ChatInputPanelV2>(R.id.inputPanel)!!
        val input = panel.binding.etChatInput
        // nothing here picks a GIF, so its button is not shown
        assertEquals(false to false, panel.binding.ivSend.isVisible to panel.binding.ivGif.isVisible)
        var mention = -1
        // Reports the index where @ is typed: after "hey " that is index 4.
        panel.onInputMention = { _, index -> mention = index }
        input.setText("hey ")
        input.text.insert(4, "@")
        assertEquals(4, mention)
        assertTrue(panel.binding.ivSend.isVisible)
        // 3999 chars plus an emoji's two UTF-16 units would make 4001, over 4000. The whole pair
        // is refused rather than split, so the length stays 3999.
        input.setText("a".repeat(3999))
        input.text.append("😀")
        assertEquals(3999, input.text.length)
        // 3997 chars plus two emoji (four units) would make 4001. The first pair fits and reaches
        // 3999, and the second pair is dropped whole.
        input.setText("a".repeat(3997))
        input.text.append("😀😀")
        assertEquals("a".repeat(3997) + "😀", input.text.toString())
        // Sending clears the input.
        panel.binding.ivSend.performClick()
        settle { messages("messaging:u1-u2").last().text.endsWith("😀") }
        assertEquals("", input.text.toString())
    }

    @Test
    fun anInstantChatIsLeftAndAChatIsResetThenDeleted() {
        // An instant chat started by u4 with u1 as member, holding one message.
        ChatService.createChannel("messaging:i1", "u4", listOf("u1"))
        ChatService.update("messaging:i1") { messages += Message(id = "i1m", text = "hi", user = ChatService.user("u4"), createdAt = Date()) }
        val vm = open(ChatIntentData("messaging:i1", chatType = ChatType.INSTANT, targetUser = ChatUser("u4"), id = "i1")).viewModel
        // Leaving the instant chat ends in actionState RESET, with the view model quitting and no
        // longer active.
        vm.quitInstantChat()
        settle { vm.pageState.value.actionState == LoadState.RESET }
        assertTrue(vm.isQuitting && !vm.instantActive)
        // resetChat clears the list locally and records u1's clear time on the server.
        vm.resetChat()
        // the local and the server's clears run side by side
        settle { vm.items.value.none { it is ChatListItem.MessageItem } && ChatService.channel("messaging:i1")!!.clearedAt.containsKey("u1") }
        assertTrue(vm.items.value.none { it is ChatListItem.MessageItem })
        assertTrue(ChatService.channel("messaging:i1")!!.clearedAt.containsKey("u1"))
        // deleteChat suspends; when it returns, the channel is hidden for u1.
        runBlocking { vm.deleteChat() }
        assertTrue("u1" in ChatService.channel("messaging:i1")!!.hiddenFor)
    }
}
