/*
 * Keeps serialized server answers per Type in a folder under the app's cache dir, one file per
 * key, with a 64-entry LruCache per folder in front. save puts the JSON in memory first and then
 * writes the file on the IO dispatcher. load reads either through the LRU, whose misses fall back
 * to the file, or straight from the file, and then parses the JSON with Gson.
 */
package pdb.app.base.common

import android.util.LruCache
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppContext
import unnamed.GsonProvider

/** The JSON cache of server answers: one folder of files a type, fronted by an in-memory LRU. */
object Cache {
    enum class Type { RESPONSE }

    /**
     * Keyed by the folder, so each Type gets one LruCache for the life of the process.
     */
    private val lruCaches = ConcurrentHashMap<File, LruCache<String, String>>()

    fun cacheDir(type: Type): File =
        File(AppContext.get().cacheDir, type.name.lowercase()).apply { mkdirs() }

    /** A miss in memory reads the file. */
    fun lruCache(type: Type): LruCache<String, String> {
        val dir = cacheDir(type)
        return lruCaches.getOrPut(dir) {
            // The LruCache counts entries, not bytes, so 64 means 64 answers. When create returns
            // null for a missing file, the key stays uncached and get returns null.
            object : LruCache<String, String>(64) {
                override fun create(key: String): String? =
                    File(dir, key).takeIf { it.exists() }?.readText()
            }
        }
    }

    /** The stored value of the key (from memory when [withLRU], else from its file), or null. */
    inline fun <reified T> load(withLRU: Boolean, type: Type, key: String): T? {
        // The key is used as the file name, so it must be a valid name inside the folder.
        val json = if (withLRU) lruCache(type).get(key) else File(cacheDir(type), key).takeIf { it.exists() }?.readText()
        // The anonymous TypeToken keeps the reified type's generic arguments, so a list of a model
        // parses as that list rather than as raw maps.
        return json?.let { GsonProvider.gson().fromJson<T>(it, object : com.google.gson.reflect.TypeToken<T>() {}.type) }
    }

    /** Stores the value as JSON; a null value (an answer without data) is not stored. */
    suspend fun save(value: Any?, type: Type, key: String) {
        if (value == null) return
        val json = GsonProvider.gson().toJson(value)
        lruCache(type).put(key, json)
        withContext(Dispatchers.IO) { File(cacheDir(type), key).writeText(json) }
    }
}
