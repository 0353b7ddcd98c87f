/*
 * Defines the default log tag and a facade that forwards to AppLog under the method names its
 * callers use.
 */
package unnamed

/** The log tags of the app's log. */
object LogTag {
    const val DEFAULT = "PDB"
}

/** The chat and feed files' name for the app's log ([AppLog]), in the forms they call it. */
object AppLogger {
    fun log(message: () -> String) = AppLog.debug(message = message)

    fun d(tag: String = LogTag.DEFAULT, message: () -> String) = AppLog.debug(tag, message)

    fun debug(tag: String = LogTag.DEFAULT, message: () -> String) = AppLog.debug(tag, message)

    fun info(tag: String, message: String) = AppLog.info(tag) { message }

    /**
     * Always logs under the default tag. Message and throwable become separate warn entries, the
     * throwable as its stack trace text; with both null, nothing is written.
     */
    fun warn(message: String? = null, throwable: Throwable? = null) {
        if (message != null) AppLog.warn { message }
        if (throwable != null) AppLog.warn { throwable.stackTraceToString() }
    }

    /** An error given as a message, as a cause, or both. */
    @JvmOverloads
    fun error(tag: String = LogTag.DEFAULT, throwable: Throwable? = null, msg: String? = null) {
        // Goes straight to logcat, because AppLog's error takes only a throwable.
        if (msg != null) android.util.Log.e(tag, msg)
        if (throwable != null) AppLog.error(tag, throwable)
    }

    fun exception(tag: String, e: Throwable) = AppLog.error(tag, e)
}
