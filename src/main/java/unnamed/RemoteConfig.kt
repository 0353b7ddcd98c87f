/*
 * Stands in for Firebase Remote Config (and the A/B tests read through it), which is not served:
 * RemoteConfig and AbTests read local preferences in its place.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Remote config as plain local settings: the values in the "remote_config" preferences. */
object RemoteConfig {
    private fun values(): SharedPreferences =
        AppContext.get().getSharedPreferences("remote_config", Context.MODE_PRIVATE)

    fun getString(key: String): String? = values().getString(key, null)

    fun getBoolean(key: String): Boolean = values().getBoolean(key, false)

    fun getLong(key: String, default: Long = 0L): Long = values().getLong(key, default)

    /** How many messages a non-pro user may send before a request is answered. */
    fun groupFreeMessages(): Long = getLong("groupFreeMessages", 3L)
}

/** A/B variants as plain local settings: the remote config value "abtest_<experiment>". */
object AbTests {
    fun variant(name: String): String? = RemoteConfig.getString("abtest_$name")
}
