/*
 * Drives onboarding under Robolectric from the app's real launcher through to the home screen.
 * Each test first seeds user "u6" on the class-wide test server with a chosen set of pending steps
 * and signs in. It then launches the launcher, checks that it forwards to OnboardingActivity, and
 * walks the steps by Compose text and by platform alert dialogs. The helpers share the activity
 * captured in startApp and the list of launched scenarios, which is closed after every test. Each
 * test ends with finishedHome, which requires the activity to finish, MainActivity to be started
 * next and the user's onboarding map to be cleared on the server.
 */
package pdb.app.onboarding

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import pdb.app.billing.PremiumActivity
import pdb.app.billing.PremiumViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.MainActivity
import pdb.app.base.wigets.ErrorRetryView
import pdb.app.common.UserContext
import pdb.app.stub.SignInStub
import pdb.app.stub.TestServer
import unnamed.Prefs
import unnamed.UserInfo

/** Onboarding, started as the app starts it: the launcher, for the seeded user whose onboarding is not done. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    companion object {
        /**
         * One server serves the whole class. The companion's init block sets the user setting
         * property when the class initialises, so it is in place before any test body runs.
         */
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()

        init {
            System.setProperty(SignInStub.USER_SETTING, "newbie")
        }

        @AfterClass
        @JvmStatic
        fun signInTheLocalUserAgain() {
            // System properties are JVM-wide, so the setting is cleared here; otherwise it would
            // still be set when later test classes run in the same JVM.
            System.clearProperty(SignInStub.USER_SETTING)
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The user is looked up on every access, and the !! fails the test at once if the server has
     * no "u6". Assignments to it change the same record that later assertions read back.
     */
    private val user get() = testServer.server.user("u6")!!
    /**
     * This is assigned only in startApp's onActivity callback, so reading it before startApp
     * throws.
     */
    private lateinit var activity: Activity
    /**
     * Both the launcher's scenario and the onboarding scenario go in this list, so the After
     * method closes both.
     */
    private val opened = mutableListOf<ActivityScenario<*>>()

    @After
    fun closeWhatWasOpened() = opened.forEach { it.close() }

    /** The user's onboarding holds just these flags; the user signs in again (the start's sign-in). */
    private fun pending(vararg flags: String, intro: Boolean = false) {
        // Every known flag is written, set to true only if it was named. For example,
        // pending("needMBTIRecording") yields one true entry and seven false ones rather than a
        // one-entry map.
        val all = listOf("needMBTIRecording", "needBirthYearRecording", "needGenderRecording", "needUsernameEditing",
            "needUploadIRL", "needInterestsSelecting", "needIRLIntro", "needOnboardingBubble")
        user.onboarding = all.associateWith { it in flags }.toMutableMap()
        user.name = "newbie"
        // The preference is stored inverted: intro = true writes false, so the intro pages show.
        // The default writes true and skips them.
        Prefs.putBoolean("isIntroShown", !intro)
        // Sign-in runs last, after the record and the preference are seeded, and blocks the test
        // thread until it returns.
        runBlocking { SignInStub.signIn() }
    }

    private fun startApp() {
        opened += ActivityScenario.launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // nextStartedActivity takes the oldest activity start recorded since the last call. The
        // assertion therefore requires the launcher's first start to be OnboardingActivity.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        // Robolectric only records started intents, so the onboarding activity is launched here by
        // hand from that intent.
        opened += ActivityScenario.launch<Activity>(next).onActivity { activity = it }
    }

    /**
     * This only waits, for up to 30 seconds, until at least one node shows the text; waitUntil
     * throws on timeout.
     */
    private fun see(text: String) = compose.waitUntil(30000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Presses the control once it is enabled (a step's next button waits for the step's choice to be saved). */
    private fun click(text: String) {
        // Requiring isEnabled skips a disabled copy of the control. onNode then needs exactly one
        // match, so two enabled nodes with the same text fail the click.
        val enabled = hasText(text) and isEnabled()
        compose.waitUntil(30000) { compose.onAllNodes(enabled).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(enabled).performClick()
        compose.waitForIdle()
    }

    private fun type(index: Int, text: String) {
        // The index counts editable nodes in the order the semantics tree lists them. The whole
        // field content is replaced, not appended to.
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
        compose.waitForIdle()
    }

    /** Waits for [done], running the main looper: the view model's work and the server's answers come through it. */
    private fun until(done: () -> Boolean) = compose.waitUntil(30000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /** Waits for the dialog that says the message and presses its button. */
    private fun answer(message: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        // A match needs an AppCompat AlertDialog that is showing and whose message contains the
        // text. The !! fails if the latest dialog has no message view.
        val says = { dialog: Dialog? -> dialog is AlertDialog && dialog.isShowing && dialog.findViewById<TextView>(android.R.id.message)!!.text.contains(message) }
        until { says(ShadowDialog.getLatestDialog()) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        compose.waitForIdle()
    }

    private fun finishedHome() {
        until { activity.isFinishing }
        // This is the start that follows the onboarding activity, so it must be MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // This polls up to 100 times at 20 ms, about 2 seconds, and stops sleeping once the map is
        // null. The assertion below still requires null.
        repeat(100) { if (user.onboarding != null) Thread.sleep(20) }
        assertEquals(null, user.onboarding)
    }

    @Test
    fun launcherShowsTheIntroThenThePersonalityStepsAndGoesHome() {
        pending("needMBTIRecording", intro = true)
        startApp()
        click("Next")
        // the coin page asks for the notification permission first, then goes on
        see("Earn coins")
        click("Get started")
        click("Get started")
        click("INFP")
        click("→")
        see("You are INFP")
        // the type's intro has come (without it, Next leaves the step at once)
        see("Idealistic and curious, guided by your own values.")
        click("→")
        see("Who you get on with")
        click("→")
        // The chosen type is on the server record, and the intro preference was turned true by the
        // flow.
        assertEquals("INFP", user.mbti)
        assertTrue(Prefs.getBoolean("isIntroShown"))
        finishedHome()
    }

    @Test
    fun birthGenderAndNameAreSavedWithTheirRules() {
        pending("needBirthYearRecording", "needGenderRecording", "needUsernameEditing")
        startApp()
        see("When were you born?")
        // The first field takes the month and the second the year. With "05" and "1995" the saved
        // birthday below is "1995-05-01", so the day comes out as the first.
        type(0, "05")
        type(1, "2020")
        // too young: the server refuses and the host says why
        answer("You are")
        // After the age is confirmed, a second dialog gives the reason for the refusal.
        answer("at least 13")
        type(1, "1995")
        // a cancelled age shows again when the same date is typed again
        answer("You are", DialogInterface.BUTTON_NEGATIVE)
        // The interim value changes the field, so retyping "1995" counts as entering the same date
        // again.
        type(1, "199")
        type(1, "1995")
        answer("You are")
        click("Female")
        click("Everyone")
        click("→")
        see("Pick a username")
        // The gender flag is already false on the server by the time the username step shows.
        assertEquals(false, user.onboarding!!["needGenderRecording"])
        // the footer's round back button returns to the gender step
        click("←")
        see("Everyone")
        click("→")
        see("Pick a username")
        // an empty name can't go on; a taken one is refused
        type(0, "   ")
        // A name of blanks leaves the next button disabled, and onNodeWithText requires that
        // button to be the only "→" node.
        compose.onNodeWithText("→").assertIsNotEnabled()
        type(0, "maya")
        click("→")
        see("This username can't be used. Try another.")
        type(0, "newname")
        // the session holds no user info (none came at sign-in): the name is still saved and onboarding goes on
        @Suppress("UNCHECKED_CAST")
        (UserContext.get().userInfo as MutableStateFlow<UserInfo?>).value = null
        click("→")
        finishedHome()
        // The birthday and the new name are both on the server even though the session had no user
        // info.
        assertEquals("1995-05-01", user.birthday)
        assertEquals("newname", user.name)
    }

    @Test
    fun irlPhotoIsUploadedThenTheBubbleIsSentAsTheServerAllows() {
        pending("needUploadIRL", "needOnboardingBubble")
        startApp()
        click("CREATE NOW")
        // This takes the picker intent that the activity started for a result. receiveResult hands
        // back a content Uri as if an image had been chosen.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/picker/7")))
        see("Add more photos")
        // The upload flag is cleared on the server before the "Add more photos" page is left.
        assertEquals(false, user.onboarding!!["needUploadIRL"])
        click("SKIP")
        see("Say hello to the community")
        // too short: the host asks, and it can be sent anyway
        type(0, "hi there")
        click("→")
        // The default positive button sends the short greeting anyway.
        answer("quite short")
        finishedHome()
    }

    @Test
    fun categoriesAndWorkAreSavedWithARetryThenTheOfferOpensThePaywall() {
        pending("needInterestsSelecting")
        startApp()
        click("Books")
        click("Music")
        // the work step saves the categories; when the session has lapsed, it offers a retry
        runBlocking { UserContext.signIn("u6", "lapsed") }
        click("→")
        // The view tree is searched again on every poll until an ErrorRetryView's button exists.
        until { retryButton(activity.window.decorView) != null }
        // A valid sign-in is restored before the retry, so the retried save succeeds.
        runBlocking { SignInStub.signIn() }
        retryButton(activity.window.decorView)!!.performClick()
        click("Fantasy")
        click("Jazz")
        click("Let's go")
        see("Your welcome offer")
        // the paywall lists the offer's product
        val paywall = ActivityScenario.launch<PremiumActivity>(shadowOf(app).nextStartedActivity)
        var plans = emptyList<String>()
        compose.waitUntil(30000) {
            // The view model's state is read inside onActivity on each poll, and the plan ids are
            // copied out for the check below.
            paywall.onActivity { plans = ViewModelProvider(it)[PremiumViewModel::class.java].state.value.plans().map { p -> p.id } }
            plans.isNotEmpty()
        }
        // Exactly one plan is listed, the offer's "offer_1w".
        assertEquals(listOf("offer_1w"), plans)
        paywall.close()
        // Skipping the offer page ends onboarding.
        click("SKIP")
        finishedHome()
    }

    /**
     * Depth-first search in child order. It returns the first ErrorRetryView's retry button, or
     * null when the tree has none.
     */
    private fun retryButton(view: View): View? = when (view) {
        is ErrorRetryView -> view.retryButton
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { retryButton(view.getChildAt(it)) }
        else -> null
    }
}
