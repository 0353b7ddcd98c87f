package pdb.app.base.router

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import pdb.app.MainActivity
import pdb.app.billing.PremiumActivity
import unnamed.AppContext

/**
 * The app's navigation. A route opens the project's own screen where it has one; any other link
 * is started as a deep-link intent, and Router goes no further.
 */
object Router {
    /** Returns to the home, the launcher activity. */
    fun toHome() {
        start(Intent(AppContext.get(), MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    /** Returns to the home on that tab (the extra "tab"). */
    fun toHome(tab: Int) {
        start(Intent(AppContext.get(), MainActivity::class.java).putExtra("tab", tab)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    /** Opens the paywall on the feature page of that entry (PremiumEntry.id). */
    fun toPremium(id: String) {
        start(PremiumActivity.intent(AppContext.get(), id))
    }

    /** The user's visitors: no screen here, so the deep link. */
    fun toUserVisitor() {
        tryRoute("pdb:///user_visitor")
    }

    /** Returns false for a blank link or one that nothing on the device opens. */
    fun tryRoute(link: String): Boolean {
        if (link.isBlank()) return false
        PREMIUM_LINK.matchEntire(link)?.let { return start(PremiumActivity.intent(AppContext.get(), it.groupValues[1])) }
        return start(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private val PREMIUM_LINK = Regex("pdb:///get_premium/([^/?#]*)")

    private fun start(intent: Intent): Boolean = try {
        AppContext.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
