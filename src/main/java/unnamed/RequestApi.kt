package unnamed

import pdb.app.network.ApiError

/** Runs the block on the service: [callApi] for code that calls the service as the block's receiver. */
suspend fun <S, R> requestApi(service: Class<S>, block: suspend S.() -> R): R = callApi(service) { it.block() }

object ErrorHandler {
    /** Shows the server's error (in a toast when asked) and throws it, so the caller goes no further. */
    fun handle(error: ApiError, showToast: Boolean = true) = error.throwIfError(showToast)

    fun log(error: Throwable) = Logger.error("Api", error)
}
