/*
 * callApi builds a fresh service from ApiClient's shared Retrofit for each call and runs the block
 * on it; handleError decides whether an ApiError is a real error.
 */
package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.ToastHelpersKt
import pdb.app.network.ApiError

/** A call that failed with the server's error. */
class ApiException(val error: ApiError) : Exception("${error.code}: ${error.message}")

/** Creates the service on the shared Retrofit and runs the block with it. */
suspend fun <S, R> callApi(service: Class<S>, block: suspend (S) -> R): R =
    block(ApiClient.retrofit().create(service))

/** Logs the server's error, shows it in a toast when asked, and tells whether there was one. */
fun ApiError.handleError(showToast: Boolean = true): Boolean {
    /**
     * An empty code means no error: nothing is logged or shown, and false is returned.
     */
    if (code.isEmpty()) return false
    Logger.warn("Api") { "$code: $message" }
    if (showToast) ToastHelpersKt.showErrorText(AppToast.Companion, message)
    return true
}
