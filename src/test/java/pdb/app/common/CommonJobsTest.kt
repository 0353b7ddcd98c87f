/*
 * Runs the jobs of the signed-in user, reached through UserContext.get(), against the test server.
 * They cover profile progress with its cache, turning the account off, how API errors are shown,
 * the premium banner, user configs and fortune state. The jobs are suspend calls, so each test
 * runs in runBlocking and reads results straight after. The server's stored user is changed under
 * the server's lock to steer the answers.
 */
package pdb.app.common

import android.widget.TextView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.ClassRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import pdb.app.base.R
import pdb.app.base.common.Cache
import pdb.app.network.Result
import pdb.app.network.UserConfigs
import pdb.app.repo.user.EditProfileProgressData
import pdb.app.repo.user.PremiumBannerData
import pdb.app.stub.TestServer
import unnamed.FortuneApi
import unnamed.GsonProvider

/** The jobs of pdb/app/common for the user that the start signed in, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommonJobsTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val testServer = TestServer()
    }

    /**
     * A getter, so each use reads UserContext's current user.
     */
    private val user get() = UserContext.get()

    @Test
    fun editProfileProgressShowsTheCachedValueThenCachesTheServers() = runBlocking {
        // The cache key carries the user id, so cached progress is kept per user.
        val key = "EditProfileProgress" + user.userId()
        Cache.save(EditProfileProgressData(20), Cache.Type.RESPONSE, key)
        val seen = mutableListOf<Int?>()
        // observeForever records every emitted value in order, without needing a lifecycle owner.
        user.editProfileProgress.observeForever { seen += it?.progress }
        // The cached value is emitted before the server answers. The answer is then emitted and
        // written back under the same key.
        user.refreshEditProfileProgress(false)
        // 4 of the seed's 5 profile fields are filled in
        assertEquals(listOf(20, 80), seen)
        assertEquals(EditProfileProgressData(80), readEditProfileCache(false, Cache.Type.RESPONSE, key))
    }

    @Test
    fun editProfileProgressWithACacheMissShowsOnlyTheServers() = runBlocking {
        val seen = mutableListOf<Int?>()
        user.editProfileProgress.observeForever { seen += it?.progress }
        user.refreshEditProfileProgress(false)
        // With no cache entry, the only emission is the server's.
        assertEquals(listOf(80), seen)
    }

    @Test
    fun setEnabledTurnsTheAccountOff() = runBlocking {
        // An empty error code means the call succeeded.
        assertEquals("", user.setEnabled(false).error.code)
        assertFalse(testServer.server.user(user.userId())!!.enabled)
    }

    @Test
    fun anApiErrorCodeIsReturnedAndShown() = runBlocking {
        // Calls made with a token the server doesn't know fail with E40101.
        val result = UserContext.signIn("u1", "an unknown token").setEnabled(false)
        assertEquals("E40101", result.error.code)
        // The error message is shown as a custom toast view and read from its single_content text.
        assertEquals("Not signed in", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.single_content)!!.text)
    }

    @Test
    fun collectPremiumBannerEmitsTheServersBanner() = runBlocking {
        var banner: Result<PremiumBannerData>? = null
        user.collectPremiumBanner { banner = it }
        assertEquals(PremiumBannerData(false, true, null, 259200, 3, 50, "$0.71", "week"), banner!!.data)
    }

    @Test
    fun saveUserConfigsKeepsThemUnderTheUsersId() = runBlocking {
        // Saved as JSON in the response cache dir, in a file named UserConfigs followed by the
        // user id.
        user.saveUserConfigs(UserConfigs(disableSubscriptionOffer = true))
        val saved = File(Cache.cacheDir(Cache.Type.RESPONSE), "UserConfigs" + user.userId()).readText()
        assertEquals(UserConfigs(true), GsonProvider.gson().fromJson(saved, UserConfigs::class.java))
    }

    @Test
    fun hasUnreadFortuneFollowsTheFortunesState() = runBlocking {
        val api = createFortuneService(FortuneApi::class.java)
        val fortune = testServer.server.user(user.userId())!!.fortune!!
        assertTrue(hasUnreadFortune(api)) // the seed's: resolved, unread
        // The fortune is changed under the server's lock because requests are served on other
        // threads.
        synchronized(testServer.server) { fortune.read = true }
        assertFalse(hasUnreadFortune(api))
        // A fortune that is not resolved doesn't count as unread, even while it is unread.
        synchronized(testServer.server) { fortune.resolved = false; fortune.read = false }
        assertFalse(hasUnreadFortune(api))
        // With asked also false, it counts as unread again.
        synchronized(testServer.server) { fortune.asked = false }
        assertTrue(hasUnreadFortune(api))
    }

    @Test
    fun fetchGiftTokensReadsTheUsersCount() = runBlocking {
        assertEquals(3, user.fetchGiftTokens(createFortuneService(FortuneApi::class.java)))
    }
}
