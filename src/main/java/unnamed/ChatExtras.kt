package unnamed

import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.network.ApiError

/** A server error that the user should be told of (= [isError]). */
val ApiError.isValid: Boolean get() = isError()

/** The error's message as a toast, an error one or, where the app already answers it, a warning. */
fun ApiError.toToast(error: Boolean = true): AppToast.Builder =
    AppToast.builder().icon(if (error) R.drawable.ic_error else R.drawable.ic_warning).message(message)
