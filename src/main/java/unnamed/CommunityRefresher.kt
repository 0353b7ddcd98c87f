/*
 * Keeps the community tab's banner in one process-wide StateFlow, loaded from CommunityApi on a
 * background scope and cleared when the user closes it. load and closeBanner each launch their own
 * coroutine, so calls can overlap and the last write to the state wins. A failed load is logged
 * and leaves the state as it was.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.community.CommunityApi
import pdb.app.network.CMSBanner

/** The community's data that outlives its tab: the signed-in user's CMS banner. */
object CommunityRefresher {
    val banners = Banners()

    /** Preloads what the community tab shows first (the banner) for the user. */
    fun load(user: UserInfo?) {
        // A null user loads nothing, and a banner already held stays.
        if (user != null) banners.load(user.id)
    }

    /**
     * Holder has no equals, so each new Holder counts as a change and the flow emits even when the
     * banner, null included, is the same.
     */
    class Holder(val value: CMSBanner?)

    class Banners {
        private val state = MutableStateFlow(Holder(null))
        /**
         * SupervisorJob keeps one failed request from cancelling the scope; nothing here cancels
         * the scope, so it lives as long as the process.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun bannerState(): StateFlow<Holder> = state

        /** The user's banner from the server: none once the user closed it. */
        fun load(userId: String): Job = scope.launch {
            // A thrown call is logged and ends the load with the state unchanged.
            val result = runCatching { callApi(CommunityApi::class.java) { it.banner(userId) } }
                .onFailure { Logger.warn("Community") { "banner: $it" } }.getOrNull() ?: return@launch
            // The state changes only when handleError(false) returns false; an empty list then
            // sets a Holder with no banner.
            if (!result.error.handleError(false)) state.value = Holder(result.data.firstOrNull())
        }

        /** Hides the banner and tells the server that the user closed it. */
        fun closeBanner(userId: String, bannerId: String): Job {
            // Cleared before the request, so the banner disappears at once and stays hidden even
            // if the server call fails.
            state.value = Holder(null)
            return scope.launch {
                runCatching { callApi(CommunityApi::class.java) { it.closeBanner(userId, bannerId) } }
                    .onFailure { Logger.warn("Community") { "close banner: $it" } }
                    .getOrNull()?.error?.handleError(false)
            }
        }
    }
}

/** The community tab's name for [CommunityRefresher]. */
typealias CommunityStore = CommunityRefresher
