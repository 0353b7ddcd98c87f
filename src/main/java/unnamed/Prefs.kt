/*
 * A thin wrapper over one private preferences file, looked up on every call. Writes use apply, so
 * a read right after a write sees the new value, while the disk write happens in the background
 * and reports no failure.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The app's preferences. */
object Prefs {
    private fun prefs(): SharedPreferences =
        AppContext.get().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * contains tells a stored false or 0 apart from a missing key, which the typed getters cannot
     * do.
     */
    fun contains(key: String): Boolean = prefs().contains(key)

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs().getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    fun getLong(key: String, default: Long = 0L): Long = prefs().getLong(key, default)

    fun putLong(key: String, value: Long) = prefs().edit().putLong(key, value).apply()

    /** The relate-offer popup's variant when one is stored here; it wins over the A/B variant. */
    fun relateOfferVariant(): String? = prefs().getString("relateOfferVariant", null)
}

typealias AppPrefs = Prefs
