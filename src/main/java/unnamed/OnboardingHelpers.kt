/*
 * Small onboarding helpers: A/B results read from remote config strings and parsed with the app's
 * Gson, developer overrides read from their own private preferences file, and string, map, colour
 * and personality shortcuts. ABTest and DevSettings keep no state; each call reads its source
 * again.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.gson.reflect.TypeToken
import pdb.app.repo.Personality

/** A/B results as plain local settings: the remote config value "abtest_<key>", a JSON object. */
object ABTest {
    /**
     * True whenever the config value is non-null, even when it is empty or not valid JSON.
     */
    fun hasResult(key: String): Boolean = RemoteConfig.getString("abtest_$key") != null

    /** The block's answer from the result's values, or null when there is no result. */
    fun <T> withABTestResult(key: String, name: String, block: Map<String, Any?>.() -> T?): T? {
        val json = RemoteConfig.getString("abtest_$key") ?: return null
        Logger.info(message = "ABTest $name")
        // Malformed JSON throws from fromJson to the caller, after the info line has already been
        // logged.
        val values: Map<String, Any?> = GsonProvider.gson().fromJson(json, object : TypeToken<Map<String, Any?>>() {}.type)
        return values.block()
    }
}

/** Developer overrides, as plain local settings (the "dev_settings" preferences). */
object DevSettings {
    /**
     * Fetched on each call; getSharedPreferences returns the same cached instance for a given name
     * within the process.
     */
    private fun values(): SharedPreferences =
        AppContext.get().getSharedPreferences("dev_settings", Context.MODE_PRIVATE)

    fun onboardingSteps(): String? = values().getString("onboardingSteps", null)

    fun customizeExp(): String? = values().getString("customizeExp", null)

    fun noSocialNotification(): String? = values().getString("noSocialNotification", null)
}

/** The value, or the fallback's when it is null or empty. */
fun orElse(value: String?, fallback: () -> String?): String =
    if (value.isNullOrEmpty()) fallback().orEmpty() else value

/** The first of the keys that the map holds a value for. */
fun firstValue(map: Map<String, Any?>, vararg keys: String): Any? = keys.firstNotNullOfOrNull { map[it] }

fun Context.colorOf(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/** The user's type in the "Four Letter" (MBTI) system. */
fun personalityOf(id: String, name: String): Personality = Personality(id, name, "Four Letter", "")
