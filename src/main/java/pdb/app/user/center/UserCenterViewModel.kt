/*
 * Holds the Me page's summary and premium banner as StateFlows that start null and are filled by
 * network loads. bind loads both once and reloads the summary whenever the activity destroys a
 * BubbleFeelingSheet. onLargeBannerOpen reloads the banner once, after a BillingSubscriberFragment
 * is destroyed. All loads run in the owner's lifecycleScope, not the ViewModel's, so they stop
 * with that owner.
 */
package pdb.app.user.center

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.chat.bubble.BubbleFeelingSheet
import pdb.app.common.UserContext
import pdb.app.common.collectPremiumBanner
import pdb.app.repo.user.PremiumBannerData
import pdb.app.user.MeSummary
import pdb.app.user.UserCenterApi
import unnamed.callApi
import unnamed.handleError

/** The Me page's data: the user's summary (coins, feeling, nearby creators) and the premium banner. */
class UserCenterViewModel : ViewModel() {
    /**
     * The summary stays null until the first successful load, and a failed load keeps the last
     * value.
     */
    val summary = MutableStateFlow<MeSummary?>(null)
    val banner = MutableStateFlow<PremiumBannerData?>(null)

    fun bind(activity: FragmentActivity, owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            // The banner load starts only after the summary call has finished.
            loadSummary()
            loadBanner()
        }
        // the feeling sheet saves today's feeling: the summary is loaded again once the sheet is gone
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f is BubbleFeelingSheet) owner.lifecycleScope.launch { loadSummary() }
            }
        }, false)
    }

    private suspend fun loadSummary() {
        // currentUid is read at load time, so a reload uses whoever is signed in then. Any
        // exception becomes null.
        val result = runCatching { callApi(UserCenterApi::class.java) { it.me(UserContext.currentUid()) } }.getOrNull()
        // summary is replaced only when handleError(false) returns false.
        if (result != null && !result.error.handleError(false)) summary.value = result.data
    }

    /** The subscriber sheet may change the premium: the banner is loaded again once the sheet is gone. */
    fun onLargeBannerOpen(activity: FragmentActivity, owner: LifecycleOwner) {
        val fm = activity.supportFragmentManager
        fm.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // Other fragments are ignored. The first subscriber fragment destroyed unregisters
                // this callback, so each onLargeBannerOpen call gives at most one banner reload.
                if (f !is BillingSubscriberFragment) return
                fm.unregisterFragmentLifecycleCallbacks(this)
                owner.lifecycleScope.launch { loadBanner() }
            }
        }, false)
    }

    private suspend fun loadBanner() {
        runCatching {
            // Each result reaching the collector replaces banner only when its error code is
            // empty. runCatching swallows exceptions, leaving banner as it was.
            UserContext.get().collectPremiumBanner(FlowCollector { if (it.error.code.isEmpty()) banner.value = it.data })
        }
    }
}
