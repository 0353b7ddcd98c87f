package pdb.app.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import pdb.app.MainActivity
import pdb.app.common.UserContext
import pdb.app.stub.SignInStub
import unnamed.Prefs
import pdb.app.stub.TestServer

/** Onboarding, started as the app starts it: the launcher, for a user whose onboarding is not done. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()

        init {
            System.setProperty(SignInStub.USER_SETTING, "newbie")
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun pendingOnboarding() {
        val user = testServer.server.user("u3")!!
        user.name = "newbie"
    }

    private fun startApp(): ActivityScenario<Activity> {
        val app = RuntimeEnvironment.getApplication()
        ActivityScenario.launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        return ActivityScenario.launch(next)
    }

    /** The user's onboarding holds just these flags. */
    private fun pending(vararg flags: String, intro: Boolean = false) {
        val all = listOf("needMBTIRecording", "needBirthYearRecording", "needGenderRecording", "needUsernameEditing",
            "needUploadIRL", "needInterestsSelecting", "needIRLIntro", "needOnboardingBubble")
        testServer.server.user("u3")!!.onboarding = all.associateWith { it in flags }.toMutableMap()
        Prefs.putBoolean("isIntroShown", !intro)
        runBlocking { UserContext.get().refreshUserInfo() }
    }

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    private fun model(scenario: ActivityScenario<Activity>): OnboardingViewModel {
        var model: OnboardingViewModel? = null
        scenario.onActivity { model = (it as OnboardingActivity).model }
        return model!!
    }

    @Test
    fun launcherOpensTheIntroThenTheStepsAndFinishesHome() {
        pending("needMBTIRecording", intro = true)
        val scenario = startApp()
        compose.waitForIdle()
        click("Next")
        // the coin page asks for the notification permission first, then goes on
        compose.onNodeWithText("Earn coins").assertExists()
        click("Get started")
        click("Get started")
        compose.onNodeWithText("What is your personality type?").assertExists()
        click("INFP")
        click("→")
        compose.onNodeWithText("You are INFP").assertExists()
        click("→")
        compose.onNodeWithText("Who you get on with").assertExists()
        click("→")
        assertEquals("INFP", testServer.server.user("u3")!!.mbti)
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        // the server hears that onboarding is done
        val user = testServer.server.user("u3")!!
        repeat(100) { if (user.onboarding != null) Thread.sleep(20) }
        assertEquals(null, user.onboarding)
    }
}
