/*
 * Logs a notifyDialogShow event with the caller's from value, then shows an alert dialog whose
 * positive button opens the system notification settings for this package; the negative button
 * only dismisses it.
 */
package unnamed

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import pdb.app.user.R

/** The "turn on notifications" dialog: Settings opens the app's notification settings. */
object NotifyDialogHelper {
    fun show(activity: FragmentActivity, from: String) {
        track("notifyDialogShow") { putString("from", from) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.notify_dialog_title)
            .setMessage(R.string.notify_dialog_message)
            .setPositiveButton(R.string.notify_dialog_settings) { _, _ ->
                runCatching {
                    // runCatching absorbs the exception startActivity throws when no app handles
                    // that settings intent, so the tap just closes the dialog.
                    activity.startActivity(Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .putExtra("android.provider.extra.APP_PACKAGE", activity.packageName))
                }
            }
            .setNegativeButton(R.string.notify_dialog_cancel, null)
            .show()
    }
}
