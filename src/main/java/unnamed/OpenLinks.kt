/*
 * openAppStore tries the market scheme first and, when openUrl reports that nothing handled it,
 * retries with the Play Store web address. openUrl adds FLAG_ACTIVITY_NEW_TASK, so any Context can
 * start the view, not only an activity.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the app's store listing, in the store app or else in a browser. */
fun openAppStore(context: Context) {
    if (!openUrl(context, "market://details?id=${context.packageName}")) {
        openUrl(context, "https://play.google.com/store/apps/details?id=${context.packageName}")
    }
}

/** Opens the link with whatever on the device views it; false when it is blank or nothing does. */
fun openUrl(context: Context, url: String?): Boolean {
    if (url.isNullOrBlank()) return false
    return try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        // Only a missing handler maps to false; any other exception from startActivity reaches the
        // caller.
        false
    }
}
