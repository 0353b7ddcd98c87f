package unnamed

import android.app.Activity
import android.view.View

/** The action button of a toast, run in the activity the toast shows over. */
fun interface ToastActionListener {
    fun onAction(view: View, activity: Activity)
}
