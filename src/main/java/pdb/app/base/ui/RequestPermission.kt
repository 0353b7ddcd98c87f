/*
 * Wraps the platform permission contract so that callers learn when the system request is actually
 * sent.
 */
package pdb.app.base.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/** Requests one permission like [ActivityResultContracts.RequestPermission], and calls onLaunch when the request goes out. */
class RequestPermission(private val onLaunch: () -> Unit) : ActivityResultContract<String, Boolean>() {
    private val contract = ActivityResultContracts.RequestPermission()

    override fun createIntent(context: Context, input: String): Intent {
        // The launcher calls createIntent only when getSynchronousResult gives no answer, so
        // onLaunch is skipped when the permission is already granted.
        onLaunch()
        return contract.createIntent(context, input)
    }

    override fun getSynchronousResult(context: Context, input: String) = contract.getSynchronousResult(context, input)

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = contract.parseResult(resultCode, intent)
}
