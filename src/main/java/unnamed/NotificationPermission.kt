/*
 * Requests the notification permission through the caller's launcher, and only on Android 13 or
 * later while it is not yet granted. The reprompted flag is held in this process-wide object, so a
 * round spans activities; done only logs the flag.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/**
 * Asks for the notification permission. A prompt with a source starts a new round; a prompt
 * without one (the re-prompt after a denial) is made once a round.
 */
object NotificationPermission {
    private var reprompted = false

    fun prompt(activity: Activity, source: Any?, launcher: ActivityResultLauncher<String>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) return
        // Example: a sourced call clears the flag and launches; the next unsourced call sets it
        // and launches; a further unsourced call returns without launching.
        if (source != null) {
            reprompted = false
        } else if (reprompted) {
            return
        } else {
            reprompted = true
        }
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    fun done() {
        AppLog.debug("NotificationPermission") { "prompt done, re-prompted = $reprompted" }
    }
}
