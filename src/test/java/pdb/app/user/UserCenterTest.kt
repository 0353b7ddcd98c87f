/*
 * Tests the Me page reached through Router.toUserCenter. Each entry's click either records a
 * deep-link route, read with routed, or adds a named sheet to the activity's fragment manager.
 * open waits until the coin count is composed, which marks the page as loaded. The coin popup
 * tests first set every condition through coinPopupConditions: notifications off, the
 * remote_config variant and the user's configs on the server, then a refresh in UserContext. Only
 * after that do they open the page.
 */
package pdb.app.user

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.base.router.Router
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.chat.bubble.BubbleFeelingSheet
import pdb.app.common.UserContext
import pdb.app.fundation.notification.NotifyPopupSheet
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.stub.TestServer
import pdb.app.user.setting.IRLSwitcherSheet
import unnamed.Prefs

/** The Me page, opened as the app opens it (Router.toUserCenter) for the user the start signed in. */
@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so the application is read on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(): FragmentActivity {
        Router.toUserCenter()
        // "Coins: 120" showing means the page has loaded the user.
        return startedActivity().also { compose.waitUntil(30_000) { hasText("Coins: 120") } }
    }

    private fun hasText(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Scrolls the node into view, clicks it and waits for Compose to idle, so the click's route or
     * sheet is recorded before the assertion runs.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick().also { compose.waitForIdle() }

    /**
     * Each call consumes one recorded intent and returns null when the click started nothing.
     */
    private fun routed() = shadowOf(app).nextStartedActivity?.dataString

    @Test
    fun showsTheSignedInUserAndEachEntryOpensWhatItNames() {
        val activity = open()
        compose.onNodeWithText("local").assertExists()
        val fm = activity.supportFragmentManager
        click("Settings"); assertEquals("pdb:///app_setting", routed())
        click("Coins: 120"); assertEquals("pdb:///coins?uid=u1", routed())
        click("More about me"); assertEquals("pdb:///user_hobbies", routed())
        // The tag parameter is the number of the resource id R.id.relationshipAction, appended as
        // text.
        click("People nearby"); assertEquals("pdb:///irl/filter?tabId=meet&tag=" + R.id.relationshipAction, routed())
        click("More"); assertEquals("pdb:///irl/feed_preference?tabId=nearby", routed())
        click("Creators nearby: maya"); assertEquals("pdb:///irl/nearby_creator", routed())
        click("My bubble status")
        assertTrue(fm.findFragmentByTag("BubbleFeelingSheet") is BubbleFeelingSheet)
        // Opening the bubble sheet also stores inboxOpenNewFriendu1 as true and a positive time
        // under the user's lastFeelingStatusTime key.
        assertTrue(Prefs.getBoolean("inboxOpenNewFriendu1") && Prefs.getLong(UserContext.userKey("lastFeelingStatusTime")) > 0)
        click("IRL privacy"); assertTrue(fm.findFragmentByTag("IRLSwitcherSheet") is IRLSwitcherSheet)
        click("Get Premium: more stories, more people nearby")
        assertTrue(fm.findFragmentByTag("BillingSubscriberFragment") is BillingSubscriberFragment)
        click("Share")
        assertEquals("pdb:///user/u1", (fm.findFragmentByTag("ShareToSheet") as ShareToSheet).requireArguments().getString("link"))
        // Close finishes the activity.
        click("Close"); assertTrue(activity.isFinishing)
    }

    @Test
    fun aPickedFeelingShowsOnceItsSheetCloses() {
        val fm = open().supportFragmentManager
        click("Today I feel: Not added")
        val sheet = fm.findFragmentByTag("BubbleFeelingSheet")!!
        // FIND_VIEWS_WITH_TEXT matches text case-insensitively and by containment, and single()
        // requires exactly one such view.
        arrayListOf<View>().also { sheet.requireView().findViewsWithText(it, "Tired", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        compose.waitUntil(30_000) { hasText("Today I feel: Tired") }
        // The sheet is gone once the new feeling shows.
        assertNull(fm.findFragmentByTag("BubbleFeelingSheet"))
    }

    /** Notifications off, the server's popup config shown, and the "me_coin" variant. */
    private fun coinPopupConditions(show: Boolean = true, offersOff: Boolean = false, variant: String = "me_coin") {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // commit rather than apply, so the value is written before the page opens.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString("noSocialNotification", variant).commit()
        // The user's configs on the server are replaced with JSON built from the arguments.
        testServer.server.user("u1")!!.configs = JsonParser.parseString(
            """{"disableSubscriptionOffer": $offersOff, "openNotifyPopup": {"show": $show, "title": "Coins for you",
               "desc": "Turn on notifications", "action": "Notify me", "image": {"picURL": null}}}"""
        ).asJsonObject
        // Blocks until the app has fetched the configs again, so the page opened next reads the
        // new values.
        runBlocking { UserContext.get().refreshUserConfigs() }
    }

    private fun popupShown(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentByTag("NotifyPopupSheet") is NotifyPopupSheet

    @Test
    fun theCoinPopupShowsOnceAWeekAndItsToggleAsksForThePermission() {
        coinPopupConditions()
        val activity = open()
        assertTrue(popupShown(activity))
        val sheet = activity.supportFragmentManager.findFragmentByTag("NotifyPopupSheet")!!
        val toggle = arrayListOf<View>().also { sheet.requireView().findViewsWithText(it, "Notify me", View.FIND_VIEWS_WITH_TEXT) }.single()
        toggle.performClick()
        // The toggle sets checkNotifyOnForCoin and then asks for the POST_NOTIFICATIONS
        // permission.
        assertTrue(Prefs.getBoolean("checkNotifyOnForCoin"))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // a denial the system would explain gets the app's own notification dialog
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        // A denial is fed back while the rationale is allowed, which makes the app show its own
        // dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // within seven days of the last showing it stays away
        assertEquals(false, popupShown(open()))
    }

    @Test
    fun theCoinPopupStaysAwayOutsideItsGate() {
        for (setup in listOf({ coinPopupConditions(show = false) }, { coinPopupConditions(offersOff = true) },
            { coinPopupConditions(variant = "home_chat") })) {
            // inactiveChatPopup is set to 0 before every case, so each case starts from the same
            // stored value.
            Prefs.putLong("inactiveChatPopup", 0)
            setup()
            // Each case changes one condition: the server's show flag is false, offers are turned
            // off, or the variant is home_chat.
            assertEquals(false, popupShown(open()))
        }
        coinPopupConditions()
        // With notifications already on, the popup stays away even though every other condition
        // holds.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        assertEquals(false, popupShown(open()))
    }
}
