package pdb.app.base.router

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import pdb.app.MainActivity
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

    /** The coin shop (a deep link: the project holds no screen for it). */
    fun showBuyCoins() = tryRoute("pdb:///coins/buy")

    /** Returns false for a blank link or one that nothing on the device opens. */
    fun tryRoute(link: String): Boolean {
        if (link.isBlank()) return false
        return start(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private fun start(intent: Intent): Boolean = try {
        AppContext.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
