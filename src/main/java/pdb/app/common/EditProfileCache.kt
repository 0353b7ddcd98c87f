/*
 * Loads a saved EditProfileProgressData for a cache type and name, either from the LRU cache or
 * from a file in that type's cache directory, and parses the JSON with the shared Gson. It returns
 * null when nothing is stored or when reading or parsing throws. Each successful read is logged
 * with the time it took.
 */
package pdb.app.common

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import pdb.app.base.common.Cache
import pdb.app.repo.user.EditProfileProgressData
import unnamed.GsonProvider
import unnamed.Logger

internal suspend fun readEditProfileCache(
    withLRU: Boolean,
    type: Cache.Type,
    filename: String,
): EditProfileProgressData? {
    val start = SystemClock.uptimeMillis()

    // runCatching turns any I/O or parse exception into a logged error and a null result instead
    // of letting it propagate.
    return runCatching {
        val json: String? = if (withLRU) {
            Cache.lruCache(type).get(filename)
        } else {
            val file = File(Cache.cacheDir(type), filename)
            if (file.exists()) {
                FileInputStream(file).use { input ->
                    String(input.readBytes())
                }
            } else {
                null
            }
        }
        val gson = GsonProvider.gson()
        // Nothing cached: no parsing and no log entry
        if (json == null) {
            return null
        }
        gson.fromJson<EditProfileProgressData>(
            json,
            object : TypeToken<EditProfileProgressData>() {}.type
        ).also {
            Logger.debug("Cache") {
                "read $type/$filename in ${SystemClock.uptimeMillis() - start}ms: $it"
            }
        }
    }.onFailure {
        Logger.error("Cache", it)
    }.getOrNull()
}
