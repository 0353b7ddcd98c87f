package unnamed

import android.util.Log

/** The app's log, written to logcat under the given tag ("PDB" when none is given). */
object AppLog {
    private const val DEFAULT_TAG = "PDB"

    fun debug(tag: String = DEFAULT_TAG, message: () -> String) {
        Log.d(tag, message())
    }

    fun info(tag: String = DEFAULT_TAG, message: () -> String) {
        Log.i(tag, message())
    }

    fun info(tag: String = DEFAULT_TAG, message: String) = info(tag) { message }

    fun warn(tag: String = DEFAULT_TAG, message: () -> String) {
        Log.w(tag, message())
    }

    fun error(tag: String = DEFAULT_TAG, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }
}
