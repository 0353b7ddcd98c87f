/*
 * Writes to Android's logcat at four levels. A message lambda is always called, whatever the
 * device's log level. The String overload of info wraps its text in a lambda.
 */
package unnamed

import android.util.Log

/** The app's log, written to logcat under the given tag ("PDB" when none is given). */
object AppLog {
    fun debug(tag: String = LogTag.DEFAULT, message: () -> String) {
        Log.d(tag, message())
    }

    fun info(tag: String = LogTag.DEFAULT, message: () -> String) {
        Log.i(tag, message())
    }

    fun info(tag: String = LogTag.DEFAULT, message: String) = info(tag) { message }

    fun warn(tag: String = LogTag.DEFAULT, message: () -> String) {
        Log.w(tag, message())
    }

    fun error(tag: String = LogTag.DEFAULT, throwable: Throwable) {
        // Logs the throwable's stack trace with the entry; its message may be null.
        Log.e(tag, throwable.message, throwable)
    }
}
