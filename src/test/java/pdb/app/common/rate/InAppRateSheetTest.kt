/*
 * Exercises the rating sheet on a real MainActivity. show attaches the sheet to a fragment
 * manager, and taps on its star views pick what happens next. The gate, isEnabled, decides from
 * Prefs, from the remote_config preferences and from the user's server configs. Where the next
 * show or gate check needs a fresh state, tests reset rateSheetShownTimestamp or inAppRated in
 * between.
 */
package pdb.app.common.rate

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.MainActivity
import pdb.app.common.R
import pdb.app.common.UserContext
import pdb.app.stub.TestServer
import unnamed.Prefs

@RunWith(RobolectricTestRunner::class)
class InAppRateSheetTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds and resumes a new home activity on each call.
     */
    private fun home(): FragmentActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tap(root: View, id: Int) = root.findViewById<View>(id)!!.performClick()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes the remote_config preferences that the sheet reads its remote values from. commit
     * writes synchronously, so the next check sees the value.
     */
    private fun remote(key: String, value: String) =
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString(key, value).commit()

    /**
     * The classic sheet if one is attached, else null.
     */
    private fun shownSheet(activity: FragmentActivity) = activity.supportFragmentManager.fragments.firstOrNull { it is InAppRateSheet }

    @Test
    fun fiveStarsMarkRatedAndOpenTheStoreListing() {
        val activity = home()
        // show returns true when the sheet was added.
        assertTrue(InAppRateSheet.show(activity.supportFragmentManager, "fortuneRead"))
        idle()
        val sheet = shownSheet(activity) as InAppRateSheet
        // Five stars open the store listing for the app's package.
        tap(sheet.requireView(), R.id.ivRateStar5)
        idle()
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(Prefs.getBoolean("inAppRated"))
        assertEquals(null, shownSheet(activity))
        // Once the user has rated, the gate stays shut.
        assertFalse(InAppRateSheet.isEnabled())
    }

    @Test
    fun lowStarsAskForFeedback() {
        val activity = home()
        InAppRateSheet.show(activity.supportFragmentManager, "discover")
        idle()
        // Two stars open a follow-up dialog instead of the store.
        tap(shownSheet(activity)!!.requireView(), R.id.ivRateStar2)
        idle()
        // not now: nothing is rated and the sheet closes
        tap(ShadowDialog.getLatestDialog().window!!.decorView, pdb.app.base.R.id.common_cancel)
        idle()
        assertFalse(Prefs.getBoolean("inAppRated"))
        assertEquals(null, shownSheet(activity))
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // feedback: rated, and the support page opens
        Prefs.putLong("rateSheetShownTimestamp", 0)
        InAppRateSheet.show(activity.supportFragmentManager, "discover")
        idle()
        tap(shownSheet(activity)!!.requireView(), R.id.ivRateStar1)
        idle()
        // One star, then OK, marks the app rated and opens the support link from
        // UserContext.createCS.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, pdb.app.base.R.id.common_ok)
        idle()
        assertTrue(Prefs.getBoolean("inAppRated"))
        assertEquals(UserContext.createCS(), shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun theGateWaitsAndRespectsOptOuts() {
        // One day in milliseconds.
        val day = 24 * 60 * 60 * 1000L
        assertTrue(InAppRateSheet.isEnabled())
        // shown 2 days ago: the default waits a week, the tested variants a day
        Prefs.putLong("rateSheetShownTimestamp", System.currentTimeMillis() - 2 * day)
        assertFalse(InAppRateSheet.isEnabled())
        // The orange_coin variant of fiveStarRating waits only a day, so a show two days ago
        // passes while one half a day ago doesn't.
        remote("fiveStarRating", "orange_coin")
        assertTrue(InAppRateSheet.isEnabled())
        Prefs.putLong("rateSheetShownTimestamp", System.currentTimeMillis() - day / 2)
        assertFalse(InAppRateSheet.isEnabled())
        // a running experiment shows it whatever the rest says
        remote("abtest_fiveStarRating", "green_coin")
        // A set abtest value opens the gate even after markRated.
        InAppRateSheet.markRated()
        assertTrue(InAppRateSheet.isEnabled())
        // With the test cleared, rating undone and the timestamp at 0, the gate opens again by the
        // normal path.
        remote("abtest_fiveStarRating", "")
        Prefs.putBoolean("inAppRated", false)
        Prefs.putLong("rateSheetShownTimestamp", 0)
        assertTrue(InAppRateSheet.isEnabled())
        // the server's opt-out
        testServer.server.user("u1")!!.configs.addProperty("disableSubscriptionOffer", true)
        runBlocking { UserContext.get().refreshUserConfigs() }
        assertFalse(InAppRateSheet.isEnabled())
        testServer.server.user("u1")!!.configs.addProperty("disableSubscriptionOffer", false)
    }

    @Test
    fun theVariantPicksTheSheet() {
        val activity = home()
        // green_coin shows InAppRateComposeSheet and passes the variant as its test argument.
        remote("abtest_fiveStarRating", "green_coin")
        InAppRateSheet.show(activity.supportFragmentManager, "discover")
        idle()
        val compose = activity.supportFragmentManager.fragments.single { it is InAppRateComposeSheet }
        assertEquals("green_coin", compose.requireArguments().getString("test"))
        // baseline_tap_close shows the classic sheet, which can be cancelled.
        remote("abtest_fiveStarRating", "baseline_tap_close")
        InAppRateSheet.show(activity.supportFragmentManager, "discover")
        idle()
        assertTrue((shownSheet(activity) as InAppRateSheet).isCancelable)
        // no sheet once the activity has saved its state
        val stopped = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().get()
        assertFalse(InAppRateSheet.show(stopped.supportFragmentManager, "discover"))
    }
}
