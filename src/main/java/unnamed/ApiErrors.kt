/*
 * Builds on handleError. throwIfError turns a server error into an ApiException, isError only
 * reports it, and the Throwable extensions write failures to the log under their own tags.
 */
package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.ToastHelpersKt
import pdb.app.network.ApiError

/** Throws the server's error as an ApiException (shown in a toast first when asked). */
fun ApiError.throwIfError(toast: Boolean = true) {
    if (handleError(toast)) throw ApiException(this)
}

/** Whether there was an error; it is logged, and shown in a toast when asked. */
fun ApiError.isError(showToast: Boolean = true): Boolean = handleError(showToast)

/** Shows the generic error toast for a failure that carries no message of its own; a server error was shown when it was thrown. */
fun Throwable.toastError() {
    Logger.error("Api", this)
    // A failure that carries a message gets no toast here, only the log entry above.
    if (message == null) ToastHelpersKt.showDefaultError(AppToast.Companion)
}

fun Throwable.logError() = Logger.error("App", this)

/** Crash reports are not rebuilt: the failure goes to the log. */
fun Throwable.reportError() = Logger.error("Report", this)
