/*
 * Turns Stream chat errors into throwables and toasts. toThrowable prefers the cause carried by a
 * ThrowableError and otherwise wraps the message in a ChatException; toast shows the message as an
 * error toast.
 */
@file:JvmName("ChatErrors")

package unnamed

import io.getstream.result.Error
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.ToastHelpersKt

/** A chat call's failure as an exception. */
class ChatException(message: String, cause: Throwable?) : Exception(message, cause)

/** The exception that made the call fail, when there was one. */
fun Error.originalException(): Throwable? = (this as? Error.ThrowableError)?.cause

fun Error.toThrowable(): Throwable = originalException() ?: ChatException(message, null)

fun Error.toast() = ToastHelpersKt.showErrorText(AppToast.Companion, message)
