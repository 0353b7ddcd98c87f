/*
 * Renders the premium banner in a Robolectric activity for banner data fetched from the test
 * server, then routes a tap and reports which paywall page, if any, was started. The server is a
 * class rule shared by every test, so a test that changes the signed-in user or a user's record
 * undoes it in a finally block.
 */
package unnamed

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.billing.PremiumActivity
import pdb.app.common.UserContext
import pdb.app.common.collectPremiumBanner
import pdb.app.repo.user.PremiumBannerData
import pdb.app.stub.SignInStub
import pdb.app.stub.TestServer

/** The premium banner over the banner data that the server stand-in returns, and where its tap goes. */
@RunWith(RobolectricTestRunner::class)
class PremiumBannerTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    private fun data(): PremiumBannerData {
        var data: PremiumBannerData? = null
        // runBlocking waits for collection to finish, and the last value collected is kept; !!
        // fails the test if none arrived.
        runBlocking { UserContext.get().collectPremiumBanner { data = it.data } }
        return data!!
    }

    private fun tap(type: PremiumType): String? {
        val data = data()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PremiumBanner(data, type) }
        // Idling the main looper lets composition and any posted work finish before the tap is
        // routed.
        shadowOf(Looper.getMainLooper()).idle()
        routeToPremium(data, type, MainScope())
        // Only an intent for PremiumActivity counts; any other started activity, or none, gives
        // null, and the page id comes from its EXTRA_ID extra.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?.takeIf { it.component?.className == PremiumActivity::class.java.name }?.getStringExtra(PremiumActivity.EXTRA_ID)
    }

    @Test
    fun theOfferOpensThePaywallOnTheTypesPage() {
        assertEquals("visitor", tap(PremiumType.Visitor))
        assertEquals("no_ad", tap(PremiumType.Subcategory))
    }

    @Test
    fun aProUserNotNearExpiryGoesNowhere() = try {
        // Signing in as another account changes the banner data; the finally block signs in again
        // with no name, so later tests see the usual user.
        runBlocking { SignInStub.signIn("maya") }
        assertNull(tap(PremiumType.RequestChat))
    } finally {
        runBlocking { SignInStub.signIn() }
    }

    @Test
    fun anExpiringPremiumWithoutACurrentPlanOpensThePaywall() {
        // One day from now, in seconds, puts u1's premium near expiry; the finally block resets it
        // to 0 for later tests.
        testServer.server.user("u1")!!.premiumUntil = System.currentTimeMillis() / 1000 + 86_400
        try {
            assertEquals("0", tap(PremiumType.Subcategory))
        } finally {
            testServer.server.user("u1")!!.premiumUntil = 0
        }
    }
}
