/*
 * Runs the chat features around a real ChatActivity against TestServer. Pushes go through
 * AppMessagingService or PushNotificationHandler and may show an in-app toast through
 * ToastManager. openChat gates new chat requests behind a birth date and then premium. A member
 * card sheet loads the user from the server, follows, gives awards, and opens the profile or chat.
 * Every activity a test builds is recorded and destroyed afterwards, and the toast overlay is
 * dismissed, so each test starts with no screens and no overlay.
 */
package pdb.app.chat

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import io.getstream.chat.android.client.ChatService
import io.getstream.chat.android.models.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import pdb.app.AppMessagingService
import pdb.app.base.toast.ToastManager
import pdb.app.im.api.ChatIntentData
import pdb.app.stub.TestServer
import android.widget.Button
import android.widget.ImageView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.chat.groups.ChatUserCardSheet
import pdb.app.fundation.award.AwardsConsumeSheet
import pdb.app.im.birth.BirthConfirmActivity
import unnamed.ChatManager
import unnamed.ChatType
import unnamed.ListState
import unnamed.PushNotificationHandler
import unnamed.openChat

/** Chat extras started as the app starts them: pushes through the app's messaging service. */
@RunWith(RobolectricTestRunner::class)
class ChatExtrasTest {
    /**
     * Shared across the class as a ClassRule, so one test's server-side changes, such as a
     * birthday, follows or awards, are visible to the tests after it.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers built by the tests, closed in tearDown.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        // Dismissing the overlay lets the next test's null check on ToastManager.overlay() start
        // from a clean state.
        ToastManager.dismiss()
        opened.forEach { it.pause().stop().destroy() }
    }

    /**
     * Runs the main looper every 10 ms until done returns true or millis of wall time pass. The
     * default condition is never true, so settle(1_000) simply waits one second. On timeout it
     * returns quietly.
     */
    private fun settle(millis: Long = 10_000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Routes to the chat, builds ChatActivity from the started intent, registers it for teardown,
     * and waits until the view model holds a channel client.
     */
    private fun openChatScreen(cid: String): ChatActivity {
        ChatRouter.startChat(ChatIntentData(cid))
        val controller = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        opened += controller
        settle { controller.get().viewModel.channelClient != null }
        return controller.get()
    }

    /**
     * Builds a message-new push for a channel. The cid is split at its first colon into type and
     * id, so "group:g1" becomes "group" and "g1". The title and body go into the notification
     * keys.
     */
    private fun push(cid: String, messageId: String, title: String, body: String) = RemoteMessage(Bundle().apply {
        putString("sender", "stream.chat")
        putString("type", "message.new")
        putString("channel_type", cid.substringBefore(':'))
        putString("channel_id", cid.substringAfter(':'))
        putString("message_id", messageId)
        putString("gcm.n.e", "1")
        putString("gcm.n.title", title)
        putString("gcm.n.body", body)
    })

    /**
     * Yields a view's text only while it is VISIBLE, otherwise null, so hidden labels compare as
     * null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun aChatPushForAnotherChatShowsItsToastWithTheMentionAndReplyOpensIt() {
        val service = Robolectric.setupService(AppMessagingService::class.java)
        openChatScreen("messaging:u1-u2")
        // The push is for the chat already on screen, so no toast appears within one second.
        service.onMessageReceived(push("messaging:u1-u2", "m3", "maya", "Where did it go?"))
        settle(1_000)
        assertNull(ToastManager.overlay())
        // The stored message mentions u1, which makes the toast for the group push read as a
        // mention by its sender.
        ChatService.addMessage("group:g1", "u2", Message(id = "p1", text = "@local look", mentionedUsersIds = mutableListOf("u1")))
        service.onMessageReceived(push("group:g1", "p1", "Night owls", "@local look"))
        settle { ToastManager.overlay() != null }
        val toast = ToastManager.overlay()!!
        assertEquals(listOf("Night owls", "maya mentioned you", "Reply"),
            listOf(toast.text(pdb.app.base.R.id.single_title), toast.text(pdb.app.base.R.id.single_content), toast.text(pdb.app.base.R.id.tvEndLabelAction)))
        // Tapping Reply opens the group's link.
        toast.findViewById<View>(pdb.app.base.R.id.tvEndLabelAction)!!.performClick()
        assertEquals(Uri.parse("pdb:///group/g1"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun aPushWithoutItsChannelShowsAPlainToastAndOtherPushesAreNotHandled() {
        // A push whose type is not a chat message is reported as not handled.
        assertFalse(PushNotificationHandler.onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "promo") })))
        openChatScreen("messaging:u1-u2")
        // The channel is not one the client knows, so the toast falls back to the push's own title
        // and body with the chat-request icon.
        PushNotificationHandler.onMessageReceived(push("messaging:u5-u6", "x1", "kai", "hi there"))
        settle { ToastManager.overlay() != null }
        val view = ToastManager.overlay()!!
        assertEquals("kai" to "hi there", view.text(pdb.app.base.R.id.single_title) to view.text(pdb.app.base.R.id.single_content))
        assertEquals(pdb.app.im.R.drawable.ic_chat_request, shadowOf(view.findViewById<ImageView>(pdb.app.base.R.id.icon)!!.drawable).createdFromResId)
    }

    @Test
    fun aNewTokenRegistersThePushDeviceOnceTheChatIsConnected() {
        val service = Robolectric.setupService(AppMessagingService::class.java)
        // While the client is marked uninitialized, t0 is not registered. After awaitClient the
        // next token is registered, and the list holds only t1 with provider name pdb_firebase.
        ChatManager.isInitialized().set(false)
        service.onNewToken("t0")
        assertEquals(emptyList<String>(), ChatService.devices("u1").map { it.token })
        runBlocking { ChatManager.awaitClient() }
        service.onNewToken("t1")
        assertEquals(listOf("t1" to "pdb_firebase"), ChatService.devices("u1").map { it.token to it.providerName })
    }

    /**
     * Records every ListState that openChat reports, in order, then runs the looper so started
     * activities and toasts are posted.
     */
    private fun openChatBy(serviceID: String?, uid: String?): List<ListState> {
        val states = mutableListOf<ListState>()
        runBlocking { openChat(serviceID, { states += it }, uid) }
        shadowOf(Looper.getMainLooper()).idle()
        return states
    }

    /**
     * Reads the ChatIntentData out of the next started intent; the !! fails if nothing was
     * started.
     */
    private fun startedChat() = ChatActivity.dataOf(shadowOf(app).nextStartedActivity)!!

    @Test
    fun openChatStartsTheChatWithAUserOrServiceAndANewRequestNeedsTheBirthDateThenPremiumBeyondTheFreeOnes() {
        assertEquals(listOf(ListState.LOADING, ListState.SUCCESS), openChatBy(null, "u2"))
        assertEquals("messaging:u1-u2" to ChatType.FRIEND, startedChat().let { it.cid to it.chatType })
        // The service id opens a chat whose target user is u4.
        openChatBy("support", null)
        assertEquals("u4", startedChat().targetUser?.id)
        // The host screen stays open so openChat can add the billing fragment to it later.
        val host = openChatScreen("messaging:u1-u2")
        // The first request to u5 fails and starts BirthConfirmActivity. Confirming there stores a
        // birthday for u1 on the server.
        assertEquals(listOf(ListState.LOADING, ListState.ERROR), openChatBy(null, "u5"))
        val birth = Robolectric.buildActivity(BirthConfirmActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        birth.get().findViewById<Button>(pdb.app.im.R.id.birthConfirm)!!.performClick()
        settle { birth.get().isFinishing }
        assertTrue(testServer.server.user("u1")!!.birthday != null)
        birth.pause().stop().destroy()
        // Resumes the host chat screen after the birth screen is destroyed.
        opened.first().resume()
        // With a birthday but no premium, the request still fails and adds
        // BillingSubscriberFragment to the host.
        assertEquals(listOf(ListState.LOADING, ListState.ERROR), openChatBy(null, "u5"))
        assertTrue(host.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") is BillingSubscriberFragment)
        // premiumUntil is in seconds, one hour past the current time, so the third attempt
        // succeeds as a REQUEST chat.
        testServer.server.user("u1")!!.premiumUntil = System.currentTimeMillis() / 1000 + 3600
        assertEquals(listOf(ListState.LOADING, ListState.SUCCESS), openChatBy(null, "u5"))
        assertEquals("messaging:u1-u5" to ChatType.REQUEST, startedChat().let { it.cid to it.chatType })
    }

    @Test
    fun openChatWithAnUnknownUserShowsTheServerError() {
        assertEquals(listOf(ListState.LOADING, ListState.ERROR), openChatBy(null, "nobody"))
        // The server's error message is shown in the toast's content view.
        assertEquals("No such user", ShadowToast.getLatestToast().view!!.text(pdb.app.base.R.id.single_content))
    }

    /**
     * The member card sheet looked up by its tag, or null when it is not shown.
     */
    private fun ChatActivity.card() = supportFragmentManager.findFragmentByTag("ChatUserCardSheet") as? ChatUserCardSheet

    private fun ChatActivity.cardText(id: Int) = card()?.view?.findViewById<TextView>(id)?.let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /**
     * Shows the card and waits until the awards text contains until or the status shows the load
     * error. The default "awards" matches any count.
     */
    private fun ChatActivity.openCard(uid: String, until: String = "awards") {
        showMemberCard(ChatService.user(uid))
        settle { cardText(R.id.chatUserAwards)?.contains(until) == true || cardText(R.id.chatUserStatus) == app.getString(R.string.chat_user_load_error) }
    }

    private fun ChatActivity.clickCard(id: Int) = card()!!.view!!.findViewById<View>(id)!!.performClick()

    @Test
    fun aMemberCardShowsTheServerUserUnfollowsGivesAnAwardAndOpensTheUserAndTheChat() {
        ChatRouter.startChat(ChatIntentData(groupId = "g1", chatType = ChatType.GROUP))
        val controller = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        opened += controller
        val chat = controller.get()
        // Waits for the group id and the first items so the member card has a loaded group.
        settle { chat.viewModel.groupId() != null && chat.viewModel.items.value.isNotEmpty() }
        // the seed's user follows maya: the card unfollows
        chat.openCard("u2")
        assertEquals(listOf("maya", "ENTJ", "0 awards", "Following"),
            listOf(R.id.chatUserName, R.id.chatUserInfo, R.id.chatUserAwards, R.id.chatUserFollow).map { chat.cardText(it) })
        // The click flips the label to "Follow", and the server then reports no follow between u1
        // and u2.
        chat.clickCard(R.id.chatUserFollow)
        settle { chat.cardText(R.id.chatUserFollow) == "Follow" }
        assertEquals("none", testServer.server.posts.followState("u1", "u2"))
        // Sending an award closes the card and opens AwardsConsumeSheet. Picking the award closes
        // that sheet in turn.
        chat.clickCard(R.id.chatUserSendAward)
        settle { chat.card() == null }
        val award = chat.supportFragmentManager.findFragmentByTag("AwardsConsumeSheet") as AwardsConsumeSheet
        award.view!!.findViewById<View>(pdb.app.base.R.id.common_award)!!.performClick()
        settle { award.isRemoving || !award.isAdded }
        // The card is reopened and waits for "1 awards", since the count comes back from the
        // server.
        chat.openCard("u2", until = "1 awards")
        assertEquals("1 awards" to "Follow", chat.cardText(R.id.chatUserAwards) to chat.cardText(R.id.chatUserFollow))
        chat.clickCard(R.id.chatUserAvatar)
        val page = shadowOf(app).nextStartedActivity
        // The avatar opens the profile screen for u2 on its aboutMe tab.
        assertEquals(listOf("pdb.app.user.profile.ProfileDetailActivity", "u2", "aboutMe"),
            listOf(page.component!!.className, page.getStringExtra("id"), page.getStringExtra("tab")))
        chat.clickCard(R.id.chatUserChat)
        // peek waits for the chat intent without consuming it, so startedChat can read it next.
        settle { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("messaging:u1-u2", startedChat().cid)
        // The card is closed first so the next lookup finds the new card for u5, whose load fails
        // and shows the load-error status.
        chat.card()?.dismissAllowingStateLoss()
        chat.openCard("u5")
        assertEquals(app.getString(R.string.chat_user_load_error), chat.cardText(R.id.chatUserStatus))
    }
}
